#!/usr/bin/env bash
# Starts the stand-ins of stubs/ on loopback, each with its data file from stubs/data/, unless one
# already answers on its port: the WeChat API on 8091+$1, the dispatch system on 8099+$1, the
# geocoder on 8092+$1 ($1 defaults to 0). Their output goes to .run/<name>-<port>.log.
set -euo pipefail
cd "$(dirname "$0")/.."
OFFSET=${1:-0}
RUN=$PWD/.run
mkdir -p "$RUN"
command -v python3 >/dev/null 2>&1 ||
  { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq python3 >/dev/null; }

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
start() { # name data port
  up "$3" && return
  setsid python3 "stubs/$1.py" "stubs/data/$2" "$3" </dev/null >"$RUN/$1-$3.log" 2>&1 &
  echo $! >"$RUN/$1-$3.pid"
  for _ in $(seq 50); do up "$3" && return; sleep 0.2; done
  echo "stub $1 did not start, see $RUN/$1-$3.log" >&2; exit 1
}
start wechat_api wechat.json $((8091 + OFFSET))
start dispatch_system dispatch.json $((8099 + OFFSET))
start geocoder places.json $((8092 + OFFSET))
