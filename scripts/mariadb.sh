#!/usr/bin/env bash
# Makes sure a private MariaDB runs on 127.0.0.1:3307 (lower_case_table_names=1, files in .run/),
# installing Debian's mariadb-server when it is missing, and that database $1 (default rescue)
# exists with user rescue/rescue and the schema loaded.
set -euo pipefail
cd "$(dirname "$0")/.."
DB=${1:-rescue}
RUN=$PWD/.run
SOCK=$RUN/mariadb.sock
mkdir -p "$RUN"

if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
ping() { mariadb-admin --no-defaults --socket="$SOCK" -uroot ping >/dev/null 2>&1; }
if ! ping; then
  if [ ! -d "$RUN/mariadb" ]; then
    mariadb-install-db --no-defaults --datadir="$RUN/mariadb" --user=root --lower-case-table-names=1 \
      >"$RUN/mariadb-install.log" 2>&1
  fi
  setsid mariadbd --no-defaults --datadir="$RUN/mariadb" --socket="$SOCK" --port=3307 --bind-address=127.0.0.1 \
    --user=root --lower-case-table-names=1 --character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci \
    --pid-file="$RUN/mariadb.pid" --log-error="$RUN/mariadb.log" </dev/null >/dev/null 2>&1 &
  for _ in $(seq 120); do ping && break; sleep 0.5; done
  ping || { echo "MariaDB did not start, see $RUN/mariadb.log" >&2; exit 1; }
fi
mariadb --no-defaults --socket="$SOCK" -uroot <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB\` CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'rescue'@'localhost' IDENTIFIED BY 'rescue';
CREATE USER IF NOT EXISTS 'rescue'@'127.0.0.1' IDENTIFIED BY 'rescue';
GRANT ALL ON \`$DB\`.* TO 'rescue'@'localhost';
GRANT ALL ON \`$DB\`.* TO 'rescue'@'127.0.0.1';
SQL
mariadb --no-defaults --socket="$SOCK" -uroot "$DB" < src/main/resources/sql/schema.sql
