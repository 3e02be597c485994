#!/usr/bin/env bash
# Stops what start.sh started (parse-server, then the PostgreSQL cluster); the data stay.
here=$(cd "$(dirname "$0")" && pwd)
state=${HSA_BACKEND_DIR:-/tmp/hsa-backend-$(echo "$here" | md5sum | cut -c1-8)}
if [ -f "$state/server.pid" ]; then kill "$(cat "$state/server.pid")" 2>/dev/null; rm -f "$state/server.pid"; fi
bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
if [ -f "$state/pg/data/PG_VERSION" ]; then
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$bin/pg_ctl" -D "$state/pg/data" -m fast stop; else "$bin/pg_ctl" -D "$state/pg/data" -m fast stop; fi >/dev/null 2>&1
fi
exit 0
