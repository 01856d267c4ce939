#!/usr/bin/env bash
# Starts PostgreSQL and then the service on http://localhost:8080 (PORT to change it). The outside
# services are looked for at OUTSIDE_SERVICES_URL (default http://localhost:8090), where
# `python3 stubs/outside_services.py` serves a stand-in for them.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/start-postgres.sh
exec mvn -q -B spring-boot:run
