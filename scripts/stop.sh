#!/usr/bin/env bash
# Ends what scripts/mariadb.sh and scripts/stubs.sh started (the processes in .run/*.pid).
cd "$(dirname "$0")/.."
for f in .run/*.pid; do
  [ -f "$f" ] && kill "$(cat "$f")" 2>/dev/null
  rm -f "$f"
done
exit 0
