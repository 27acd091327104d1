#!/usr/bin/env bash
# Starts the platform on this machine: MariaDB (installed from Debian's packages if missing),
# the database "usm" with its user, the schema and the seed data (once, on an empty database),
# then the web application in Jetty at http://localhost:8080/unica/ (sign-in page:
# /unica/jsp/frameworklogin.jsp). Stop it with Ctrl-C.
# "./start.sh db" does only the database part (for the tests and CI).
#
# Settings (environment): USM_DB (database, default usm), USM_DB_USER and USM_DB_PASSWORD
# (default usm/usm), USM_DB_RESET=1 (drop the database first), JETTY_PORT (default 8080).
# The web application is pointed at the database with the system properties uasm.data_source,
# uasm.data_source_login and uasm.data_source_password (WEB-INF/jetty-env.xml); the tests and the
# command-line tools read it from platform-home/tools/bin/jdbc.properties (a tool also takes
# -Duasm.data_source=...). The platform builds its URLs from Affinium|Manager|navigation|serverURL
# (seeded http://localhost:8080/unica): with another JETTY_PORT, change it as the README says.
set -e
cd "$(dirname "$0")"

DB=${USM_DB:-usm}
DB_USER=${USM_DB_USER:-usm}
DB_PASSWORD=${USM_DB_PASSWORD:-usm}
PORT=${JETTY_PORT:-8080}

if ! command -v mariadbd >/dev/null && ! command -v mysqld >/dev/null; then
    apt-get update -q && apt-get install -y -q mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
    start-stop-daemon --start --oknodo --background --exec "$(command -v mariadbd || command -v mysqld)"
    for i in $(seq 1 30); do
        mariadb-admin ping >/dev/null 2>&1 && break
        sleep 1
    done
fi
mariadb-admin ping >/dev/null

if [ "${USM_DB_RESET:-0}" = 1 ]; then
    mariadb -u root -e "DROP DATABASE IF EXISTS \`$DB\`"
fi
mariadb -u root <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB\` CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL PRIVILEGES ON \`$DB\`.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON \`$DB\`.* TO '$DB_USER'@'127.0.0.1';
SQL

# schema and seed data, only into an empty database
tables=$(mariadb -u root -N -e "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema='$DB'")
if [ "$tables" = 0 ]; then
    mariadb -u root "$DB" < src/main/resources/db/mariadb/schema.sql
    for seed in src/main/resources/db/mariadb/seed*.sql; do
        [ -f "$seed" ] && mariadb -u root "$DB" < "$seed"
    done
fi

[ "$1" = db ] && exit 0

exec mvn -B -ntp jetty:run -Djetty.port="$PORT" \
    -Duasm.data_source="jdbc:mariadb://localhost:3306/$DB" -Duasm.data_source_login="$DB_USER" \
    -Duasm.data_source_password="$DB_PASSWORD"
