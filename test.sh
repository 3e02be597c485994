#!/usr/bin/env bash
# Builds the app and runs its tests; starts and stops what the tests need (the local backend).
set -euo pipefail
cd "$(dirname "$0")"
if ! curl -sf "http://127.0.0.1:${PARSE_PORT:-1337}/parse/health" >/dev/null; then
  trap 'bash stubs/parse/stop.sh' EXIT
  bash stubs/parse/start.sh
fi
mvn -B test "$@"
