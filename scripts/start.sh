#!/usr/bin/env bash
# Starts the service on http://localhost:8080/ with all it needs on this machine: MariaDB
# (database rescue) and the stand-ins of stubs/. Ctrl-C ends the service; scripts/stop.sh ends
# MariaDB and the stand-ins.
set -euo pipefail
cd "$(dirname "$0")/.."
source scripts/settings.sh
bash scripts/mariadb.sh rescue
bash scripts/stubs.sh
# shellcheck disable=SC2086
exec mvn -B jetty:run $SETTINGS "$@"
