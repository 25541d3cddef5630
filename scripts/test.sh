#!/usr/bin/env bash
# Builds the service and runs its tests against MariaDB (database rescue_test) and fresh
# stand-ins on ports 18091, 18099 and 18092, which it ends afterwards.
set -euo pipefail
cd "$(dirname "$0")/.."
OFFSET=10000
source scripts/settings.sh
bash scripts/mariadb.sh rescue_test
for f in .run/*-1809?.pid; do [ -f "$f" ] && kill "$(cat "$f")" 2>/dev/null; rm -f "$f"; done
sleep 0.5
trap 'for f in .run/*-1809?.pid; do kill "$(cat "$f")" 2>/dev/null; rm -f "$f"; done' EXIT
bash scripts/stubs.sh $OFFSET
# shellcheck disable=SC2086
mvn -B test -Djdbc.url=jdbc:mariadb://127.0.0.1:3307/rescue_test $SETTINGS \
  -Dwechat.stub.log="$PWD/.run/wechat_api-18091.log" -Ddispatch.stub.log="$PWD/.run/dispatch_system-18099.log" "$@"
