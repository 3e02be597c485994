#!/usr/bin/env bash
# Starts the local backend: a PostgreSQL + PostGIS cluster in a folder of its own, parse-server with
# the cloud code and the HTTPS config route (server.js), then the sample data (seed.js).
# Does nothing that is already done; returns when the server answers. stop.sh stops it.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
export PGPORT=${PGPORT:-55432} PARSE_PORT=${PARSE_PORT:-1337}
export HSA_BACKEND_DIR=${HSA_BACKEND_DIR:-/tmp/hsa-backend-$(echo "$here" | md5sum | cut -c1-8)}
state=$HSA_BACKEND_DIR pg=$HSA_BACKEND_DIR/pg
bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
asdb() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

[ -d "$here/node_modules/parse-server" ] || (cd "$here" && npm ci --no-audit --no-fund)
mkdir -p "$pg" && chmod 755 "$state"
[ "$(id -u)" = 0 ] && chown postgres "$pg"
[ -f "$pg/data/PG_VERSION" ] || asdb "$bin/initdb" -D "$pg/data" -U postgres --auth=trust >"$state/initdb.log"
if ! asdb "$bin/pg_ctl" -D "$pg/data" status >/dev/null; then
  asdb "$bin/pg_ctl" -D "$pg/data" -l "$pg/log" -w start \
    -o "-p $PGPORT -k $pg -c listen_addresses=127.0.0.1" >/dev/null
fi
psql() { PGOPTIONS="-c client_min_messages=warning" command psql -h "$pg" -p "$PGPORT" -U postgres -qtA "$@"; }
[ -n "$(psql -c "select 1 from pg_database where datname='hsa'")" ] || psql -c 'create database hsa'
psql -d hsa -c 'create extension if not exists postgis'

health() { curl -sf "http://127.0.0.1:$PARSE_PORT/parse/health" >/dev/null; }
if ! { [ -f "$state/server.pid" ] && kill -0 "$(cat "$state/server.pid")" 2>/dev/null; }; then
  nohup node "$here/server.js" >"$state/server.log" 2>&1 &
  echo $! >"$state/server.pid"
fi
for _ in $(seq 120); do health && break; kill -0 "$(cat "$state/server.pid")" 2>/dev/null || break; sleep 0.5; done
health || { tail -20 "$state/server.log"; exit 1; }
node "$here/seed.js"
echo "backend up: parse http://localhost:$PARSE_PORT/parse, config https://api.hikingmaps.example/get-config, state $state"
