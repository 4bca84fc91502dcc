#!/usr/bin/env bash
# Builds the stand-ins that are not Java (run by Maven in generate-resources):
#  - target/native/libbee-native.so from stubs/native/bee-native.c, with the host's gcc
#    (Arm or x86) and the JDK's JNI headers;
#  - target/stub-server/stand-in.p12, the stand-in server's self-signed certificate for
#    "localhost" (made once with keytool), which the tests and the start trust via
#    -Djavax.net.ssl.trustStore.
# Usage: build.sh <java.home> <target dir>
set -euo pipefail
java_home="$1"
target="$2"
here="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$target/native" "$target/stub-server"
gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libbee-native.so" "$here/native/bee-native.c" -lpthread
keystore="$target/stub-server/stand-in.p12"
if [ ! -f "$keystore" ]; then
  "$java_home/bin/keytool" -genkeypair -keystore "$keystore" -storetype PKCS12 \
      -storepass stand-in -keypass stand-in -alias stand-in -keyalg RSA -keysize 2048 \
      -validity 3650 -dname "CN=localhost" -ext "SAN=dns:localhost" >/dev/null 2>&1
fi
