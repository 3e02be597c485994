#!/usr/bin/env bash
# Builds the app and runs its tests; starts and stops what the tests need.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B test "$@"
