#!/bin/sh
# Stand-in for the CMS and marketplace servers of the MEA app: builds stubs/server, then starts it
# in the background on 127.0.0.1 (port 443 by default). Writes into DIR (default target/stub-server):
# classes/, stub.p12 (server key), truststore.p12 (password changeit), hosts, server.log, server.pid.
# Usage: stubs/server/start.sh [DIR] [PORT]
set -e
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
DIR=${1:-$ROOT/target/stub-server}
PORT=${2:-443}
mkdir -p "$DIR/classes"
javac -d "$DIR/classes" $(find "$ROOT/stubs/server" -name '*.java')
nohup java -cp "$DIR/classes" stubserver.StubServer --data "$ROOT/stubs/data" --port "$PORT" --keystore "$DIR/stub.p12" > "$DIR/server.log" 2>&1 &
echo $! > "$DIR/server.pid"
for i in $(seq 1 50); do grep -q listening "$DIR/server.log" 2>/dev/null && break; sleep 0.2; done
cat "$DIR/server.log"
echo "pid $(cat "$DIR/server.pid")"
echo "app JVM settings: -Djdk.net.hosts.file=$DIR/hosts -Djavax.net.ssl.trustStore=$DIR/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12"
