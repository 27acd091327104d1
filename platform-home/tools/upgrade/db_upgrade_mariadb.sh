#!/bin/sh
# Runs the statements of the platform upgrade tool (com.galrotor.migration.DBUpgradeTask, database
# type mariadb) with the MariaDB client, printing each statement and the rows it changed:
#   db_upgrade_mariadb.sh SERVER DATABASE USER PASSWORD SQLFILE
# (an empty password comes as two double quotes). The exit code is the client's.
[ $# -eq 5 ] || { echo "usage: $0 SERVER DATABASE USER PASSWORD SQLFILE" >&2; exit 2; }
PW=$4
[ "$PW" = '""' ] && PW=
CLIENT=$(command -v mariadb || command -v mysql) || { echo "no MariaDB client (mariadb or mysql) found" >&2; exit 2; }
MYSQL_PWD=$PW exec "$CLIENT" -h "$1" -u "$3" -D "$2" -vvv < "$5"
