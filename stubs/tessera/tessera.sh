#!/usr/bin/env bash
# Stand-in for a smart card in its reader, from Debian's packages: pcscd with vsmartcard-vpcd
# (a virtual reader), vsmartcard-vpicc (vicc, a virtual ISO 7816 card) and SoftHSM2 as the
# card's PKCS#11 library, whose token (in DIR/token) holds a signing certificate ("firma",
# non repudiation) and an encryption one ("cifra"); SoftHSM shows every token of DIR/token
# whichever card is read. DIR/sc.properties maps the card's ATR to libsofthsm2.so (in
# /usr/lib/softhsm); the tools need SOFTHSM2_CONF=DIR/softhsm2.conf.
# Usage: tessera.sh start DIR [2]   (makes the token once, starts pcscd and inserts the card;
#                                     2: also a second card of the same kind, with its own token,
#                                     in vpcd's second reader)
#        tessera.sh stop DIR        (takes the cards out)
set -euo pipefail
cmd=$1; mkdir -p "$2"; dir=$(cd "$2" && pwd)
atr=3B951381018073FF01000B
export SOFTHSM2_CONF=$dir/softhsm2.conf
keytool=keytool; [ -n "${JAVA_HOME:-}" ] && keytool=$JAVA_HOME/bin/keytool
case $cmd in
start)
  mkdir -p "$dir/token"
  echo "directories.tokendir = $dir/token" > "$SOFTHSM2_CONF"
  echo "$atr=libsofthsm2.so" > "$dir/sc.properties"
  pidof pcscd > /dev/null || pcscd
  for n in $(seq "${3:-1}"); do
    if [ ! -f "$dir/pkcs11-$n.cfg" ]; then
      slot=$(softhsm2-util --init-token --free --label CARTA$n --pin 12345678 --so-pin 87654321 | sed -n 's/.*to slot //p')
      printf 'name = SoftHSM\nlibrary = /usr/lib/softhsm/libsofthsm2.so\nslot = %s\n' "$slot" > "$dir/pkcs11-$n.cfg"
      for alias in firma cifra; do
        if [ $alias = firma ]; then ku=nonRepudiation; else ku=keyEncipherment,dataEncipherment; fi
        "$keytool" -genkeypair -keystore NONE -storetype PKCS11 -addprovider SunPKCS11 -providerArg "$dir/pkcs11-$n.cfg" \
          -storepass 12345678 -alias $alias -keyalg RSA -keysize 2048 -validity 1095 -ext KU=$ku \
          -dname "CN=ROSSI MARIO, SURNAME=ROSSI, GIVENNAME=MARIO, DNQ=RSSMRA80A01H501U, OU=Firma digitale, O=Certificatore di prova, C=IT"
      done
    fi
    if [ ! -f "$dir/vicc$n.pid" ]; then
      # Debian's vicc finds its library and PyCrypto's name only with this path
      PYTHONPATH=/usr/lib/python3/site-packages/virtualsmartcard:$(cd "$(dirname "$0")" && pwd)/python \
        nohup vicc -t iso7816 -P $((35962 + n)) > "$dir/vicc$n.log" 2>&1 &
      echo $! > "$dir/vicc$n.pid"
      sleep 2
    fi
  done
  ;;
stop)
  for pid in "$dir"/vicc*.pid; do
    if [ -f "$pid" ]; then kill "$(cat "$pid")" 2> /dev/null || true; rm -f "$pid"; sleep 1; fi
  done
  ;;
esac
