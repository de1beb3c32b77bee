#!/bin/bash
# Unpacks the AARs onto the class path, makes R and the resource apk with aapt, and the stand-ins' TLS key.
set -e
T="$1"; FW="$2"; cd "$(dirname "$0")/.."
if [ ! -f "$T/aar-res/.done" ]; then
  rm -rf "$T/aar-res"; mkdir -p "$T/aar-res" "$T/classes" "$T/test-classes"
  for aar in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar); out="$T/classes"
    case "$aar" in "$T"/test-aars/*) [ -f "$T/aars/$name.aar" ] && continue; out="$T/test-classes";; esac
    d="$T/aar-res/$name"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || true; done
    if [ -d "$d/res/values" ]; then
      sed -i -E 's#<id name=#<item type="id" name=#g; s#(<attr name="android:[^"]*") format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' "$d"/res/values/*.xml
    fi
  done
  touch "$T/aar-res/.done"
fi
S=(-S src/main/res); P=()
for d in "$T"/aar-res/*/; do
  case "$d" in */test-aars/*) continue;; esac
  [ -f "$T/aars/$(basename "$d").aar" ] || continue
  [ -d "$d/res" ] && S+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
done
mkdir -p "$T/generated-sources/r" src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" "${S[@]}" -A src/main/assets \
  --custom-package com.sabpaisa.gateway.android.sdk --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
if [ ! -f "$T/standin.p12" ]; then
  keytool -genkeypair -keystore "$T/standin.p12" -storetype PKCS12 -storepass changeit -keypass changeit \
    -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext SAN=dns:backend.example,dns:securepay.sabpaisa.in,dns:txnenquiry.sabpaisa.in,ip:127.0.0.1 >/dev/null 2>&1
fi
