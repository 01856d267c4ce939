#!/usr/bin/env bash
# Builds the service and runs its tests against a local PostgreSQL and the outside-services
# stand-in, starting both when they are not running.
set -euo pipefail
cd "$(dirname "$0")/.."

bash scripts/start-postgres.sh

port="${OUTSIDE_SERVICES_PORT:-8090}"
export OUTSIDE_SERVICES_URL="http://localhost:$port"
if ! curl -s -o /dev/null "$OUTSIDE_SERVICES_URL/forms/models"; then
    python3 stubs/outside_services.py --port "$port" --job-seconds 2 > /tmp/outside-services-stand-in.log 2>&1 &
    stand_in=$!
    trap 'kill $stand_in' EXIT
    for _ in $(seq 1 30); do
        curl -s -o /dev/null "$OUTSIDE_SERVICES_URL/forms/models" && break
        sleep 0.5
    done
fi

mvn -B test
