#!/usr/bin/env bash
# Runs a command with the stand-in backend (stubs/backend/server.js) listening on https://127.0.0.1:443.
# Usage, from the project root:  stubs/backend/run.sh <command...>
# Makes .backend/ with fresh keys each run: server.p12 (server key + self-signed cert, password changeit),
# server.pem (the cert, for curl --cacert), truststore.p12 (that cert, password changeit) and hosts
# (for -Djdk.net.hosts.file). Request log: .backend/backend.log. Exits with the command's status.
set -euo pipefail
[ $# -gt 0 ] || { echo "usage: $0 <command...>" >&2; exit 2; }

here=$(cd "$(dirname "$0")" && pwd)
cd "$here/../.."
dir=.backend
hosts="backend.example api.rechargeapp.example recharge-api.example wallet-api.example offers.example app.example"
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/server.crt" "$dir/server.pem" "$dir/truststore.p12"

# keytool chatters on stderr; show its output only when it fails
kt() { local out; out=$(keytool "$@" 2>&1) || { echo "$out" >&2; return 1; }; }
san=$(printf 'dns:%s,' $hosts)ip:127.0.0.1
kt -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 365 -dname "CN=backend.example" \
  -ext "SAN=$san" -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit -keypass changeit
kt -exportcert -alias backend -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.crt"
kt -exportcert -rfc -alias backend -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.pem"
kt -importcert -noprompt -alias backend -file "$dir/server.crt" \
  -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass changeit
echo "127.0.0.1 $hosts" > "$dir/hosts"

log="$dir/backend.log"
: > "$log"
node "$here/server.js" "$here/data.json" "$dir/server.p12" changeit "$log" >> "$log" 2>&1 &
pid=$!
trap 'kill "$pid" 2>/dev/null || true' EXIT
trap 'exit 130' INT TERM

# wait (at most 15 s) until this server is listening and port 443 answers
for _ in $(seq 150); do
  kill -0 "$pid" 2>/dev/null || { echo "backend failed to start:" >&2; cat "$log" >&2; exit 1; }
  if grep -q '^# backend listening' "$log" && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then break; fi
  sleep 0.1
done
grep -q '^# backend listening' "$log" || { echo "backend did not come up within 15 s" >&2; exit 1; }

set +e
"$@"
status=$?
exit $status
