#!/usr/bin/env bash
# Makes the vendor server stand-in's self-signed key (server.p12) and the trust store that the
# app's JVM is given (truststore.p12), in folder $1, once.
set -euo pipefail
dir=$1
[ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias vendor -keyalg RSA -keysize 2048 -validity 3650 -dname CN=vendor.example \
  -ext SAN=dns:vendor.example,dns:api.vendor.example -storetype PKCS12 -keystore "$dir/server.p12" \
  -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias vendor -keystore "$dir/server.p12" -storepass changeit -file "$dir/vendor.cer"
keytool -importcert -noprompt -alias vendor -file "$dir/vendor.cer" -storetype PKCS12 \
  -keystore "$dir/truststore.p12" -storepass changeit
