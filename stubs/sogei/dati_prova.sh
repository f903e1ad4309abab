#!/usr/bin/env bash
# Sample data for the Entratel security stand-ins (stubs/src/main/java/sogei): a keystore
# DIR/chiavi/UTENTE.KS (password Entratel2024, tax code STDRSS80A01H501Z; aliases "firma" and
# "cifra") made with the JDK's keytool, and .dcm files in DIR laid out as DAutenticaVers.java says.
# Usage: dati_prova.sh DIR [START (keytool -startdate, e.g. -400d)] [DAYS of validity, 730]
set -euo pipefail
dir=$1; inizio=${2:-}; giorni=${3:-730}
pw=Entratel2024 cf=STDRSS80A01H501Z
keytool=keytool; [ -n "${JAVA_HOME:-}" ] && keytool=$JAVA_HOME/bin/keytool
mkdir -p "$dir/chiavi"; rm -f "$dir/chiavi/UTENTE.KS"
for alias in firma cifra; do
  if [ $alias = firma ]; then ku=digitalSignature,nonRepudiation; else ku=keyEncipherment,dataEncipherment; fi
  "$keytool" -genkeypair -alias $alias -keyalg RSA -keysize 2048 -dname "CN=$cf, OU=Entratel, O=STUDIO ROSSI, C=IT" \
    -validity "$giorni" ${inizio:+-startdate "$inizio"} -ext KU=$ku -keystore "$dir/chiavi/UTENTE.KS" -storepass $pw -keypass $pw 2>/dev/null
done
# dcm FILE SUPPLY TAXCODE PAYMENTFLAG CHECKED(1/0): records A, B and Z of 1898 characters + CR LF;
# a checked file has in record A (1800-1831) the MD5 of the file with 1674-1831 blank
dcm() {
  local a; a=$(printf 'A%14s%-5s%2s%-16s' '' "$2" '' "$3"); a=$(printf '%-1673s%s' "$a" "$4")
  { printf '%-1897sA\r\n' "$a"; printf '%-1897sA\r\n' "B$3"; printf '%-1897sA\r\n' "Z"; } > "$1"
  [ "$5" = 1 ] && printf %s "$(md5sum < "$1" | cut -c1-32)" | dd of="$1" bs=1 seek=1800 conv=notrunc status=none
  return 0
}
dcm "$dir/controllato.dcm" IVA25 $cf 1 1
dcm "$dir/noncontrollato.dcm" IVA25 $cf 1 0
dcm "$dir/f24.dcm" F24ON $cf 0 1
dcm "$dir/ftr.dcm" FTR01 $cf 0 1
dcm "$dir/altrocf.dcm" IVA25 RSSMRA80A01H501U 1 1
