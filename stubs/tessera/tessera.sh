#!/usr/bin/env bash
# Stand-in for a smart card in its reader, from Debian's packages: pcscd with vsmartcard-vpcd
# (a virtual reader), vsmartcard-vpicc (vicc, a virtual ISO 7816 card) and SoftHSM2 as the
# card's PKCS#11 library, whose token (in DIR/token) holds a signing certificate ("firma",
# non repudiation) and an encryption one ("cifra"). DIR/sc.properties maps the card's ATR to
# libsofthsm2.so (in /usr/lib/softhsm); the tools need SOFTHSM2_CONF=DIR/softhsm2.conf.
# Usage: tessera.sh start DIR   (makes the token once, starts pcscd and inserts the card)
#        tessera.sh stop DIR    (takes the card out)
set -euo pipefail
cmd=$1; mkdir -p "$2"; dir=$(cd "$2" && pwd)
atr=3B951381018073FF01000B
export SOFTHSM2_CONF=$dir/softhsm2.conf
keytool=keytool; [ -n "${JAVA_HOME:-}" ] && keytool=$JAVA_HOME/bin/keytool
case $cmd in
start)
  if [ ! -d "$dir/token" ]; then
    mkdir -p "$dir/token"
    echo "directories.tokendir = $dir/token" > "$SOFTHSM2_CONF"
    softhsm2-util --init-token --free --label CARTA --pin 12345678 --so-pin 87654321 > /dev/null
    printf 'name = SoftHSM\nlibrary = /usr/lib/softhsm/libsofthsm2.so\nslotListIndex = 0\n' > "$dir/pkcs11.cfg"
    for alias in firma cifra; do
      if [ $alias = firma ]; then ku=nonRepudiation; else ku=keyEncipherment,dataEncipherment; fi
      "$keytool" -genkeypair -keystore NONE -storetype PKCS11 -addprovider SunPKCS11 -providerArg "$dir/pkcs11.cfg" \
        -storepass 12345678 -alias $alias -keyalg RSA -keysize 2048 -validity 1095 -ext KU=$ku \
        -dname "CN=ROSSI MARIO, SURNAME=ROSSI, GIVENNAME=MARIO, DNQ=RSSMRA80A01H501U, OU=Firma digitale, O=Certificatore di prova, C=IT"
    done
  fi
  echo "$atr=libsofthsm2.so" > "$dir/sc.properties"
  pidof pcscd > /dev/null || pcscd
  if [ ! -f "$dir/vicc.pid" ]; then
    # Debian's vicc finds its library and PyCrypto's name only with this path
    PYTHONPATH=/usr/lib/python3/site-packages/virtualsmartcard:$(cd "$(dirname "$0")" && pwd)/python \
      nohup vicc -t iso7816 > "$dir/vicc.log" 2>&1 &
    echo $! > "$dir/vicc.pid"
    sleep 2
  fi
  ;;
stop)
  if [ -f "$dir/vicc.pid" ]; then kill "$(cat "$dir/vicc.pid")" 2> /dev/null || true; rm -f "$dir/vicc.pid"; sleep 1; fi
  ;;
esac
