#!/usr/bin/env bash
# Starts a local PostgreSQL 15 from Debian's packages, installing it when missing, and creates the
# database and user that application.properties names (researcher / researcher).
set -euo pipefail

SUDO=""
[ "$(id -u)" -eq 0 ] || SUDO="sudo"

if [ ! -x /usr/lib/postgresql/15/bin/postgres ]; then
    $SUDO apt-get update -q
    DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q postgresql-15
fi

if ! pg_lsclusters -h | grep -q '^15 \+main '; then
    $SUDO pg_createcluster 15 main
fi
if ! pg_lsclusters -h | grep -q '^15 \+main .* online '; then
    $SUDO pg_ctlcluster 15 main start
fi

as_postgres() { $SUDO runuser -u postgres -- "$@"; }
for _ in $(seq 1 30); do
    as_postgres psql -qtAc 'SELECT 1' >/dev/null 2>&1 && break
    sleep 1
done

if [ "$(as_postgres psql -qtAc "SELECT 1 FROM pg_roles WHERE rolname = 'researcher'")" != "1" ]; then
    as_postgres psql -qc "CREATE ROLE researcher LOGIN PASSWORD 'researcher'"
fi
if [ "$(as_postgres psql -qtAc "SELECT 1 FROM pg_database WHERE datname = 'researcher'")" != "1" ]; then
    as_postgres createdb -O researcher researcher
fi
echo "PostgreSQL is up: database researcher, user researcher on localhost:5432"
