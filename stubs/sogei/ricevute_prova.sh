#!/usr/bin/env bash
# A sample receipts file for the receipt-printing stand-ins: FILE.rel of supply IVA25 with N
# document receipts (every third one discarded), laid out as IVA25DatiRicevuta.java says.
# Usage: ricevute_prova.sh FILE.rel [N, 3] [VERSION, RV100] [SUPPLY, IVA25]
set -euo pipefail
file=$1; n=${2:-3}; versione=${3:-RV100}; fornitura=${4:-IVA25}
prot=25031512000012345; data=15032025
{
  printf '%-17sP%-8s %-5s%-5s%-16s%-60s%06d\r\n' $prot $data "$fornitura" "$versione" STDRSS80A01H501Z IVA2025_STUDIO_ROSSI "$n"
  for ((i = 1; i <= n; i++)); do
    if ((i % 3 == 0)); then esito=S; msg="Codice fiscale del dichiarante non valido"; else esito=A; msg="Documento acquisito"; fi
    printf '%-17sR%-8s %-5s%06d%-16s%-60s%s%06d%06d%-60s\r\n' $prot $data "$fornitura" "$i" "$(printf 'CLI%05dA01H501X' "$i")" \
      "CLIENTE DI PROVA $i" $esito 1 1 "$msg"
  done
} > "$file"
