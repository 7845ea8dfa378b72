#!/bin/bash
# Stand-in network setting for runs and tests on this machine (part of the replacement server in
# stubs/). Makes, in the folder given as $1:
#   hosts      a JVM hosts file (used with -Djdk.net.hosts.file) that points the hosts the app
#              names (quranenc.com, everyayah.com, updates.example) at one loopback address,
#              picked at random in 127.0.0.0/8 so that runs side by side don't meet;
#   server.p12 a fresh self-signed certificate for those hosts, with its key, for StubServer;
#   trust.p12  the same certificate alone, for the client JVM's javax.net.ssl.trustStore.
# $2 is the keystore password.
set -e
D=$1
PASS=$2
mkdir -p "$D"
if [ -f "$D/hosts" ] && [ -f "$D/server.p12" ] && [ -f "$D/trust.p12" ]; then exit 0; fi
ADDR=127.$((RANDOM % 254 + 1)).$((RANDOM % 254 + 1)).$((RANDOM % 254 + 1))
printf '127.0.0.1 localhost %s\n%s quranenc.com everyayah.com updates.example\n' "$(hostname)" "$ADDR" > "$D/hosts"
rm -f "$D/server.p12" "$D/trust.p12" "$D/server.cer"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 30 -dname CN=stub-server \
  -ext SAN=dns:quranenc.com,dns:everyayah.com,dns:updates.example \
  -keystore "$D/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" 2>/dev/null
keytool -exportcert -alias stub -keystore "$D/server.p12" -storepass "$PASS" -file "$D/server.cer" 2>/dev/null
keytool -importcert -noprompt -alias stub -file "$D/server.cer" -keystore "$D/trust.p12" \
  -storetype PKCS12 -storepass "$PASS" 2>/dev/null
