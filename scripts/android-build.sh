#!/usr/bin/env bash
# Unpacks every AAR that Maven copied (target/aars) into its own folder, puts its classes on the
# class path (target/classes) and makes R for the app and each library with Debian's aapt.
set -euo pipefail
T="$1"; PKG="$2"; cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
for a in $(ls "$T"/aars/*.aar | sort); do
  d="$T/aar/$(basename "$a" .aar)"
  [ -d "$d" ] && continue
  mkdir -p "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
done
# aapt v1 refuses an enum/flag attr defined twice: the support-lib copies become references.
python3 - "$T/aar" <<'PY'
import glob, re, sys
root = sys.argv[1]
rx = re.compile(r'<attr\b[^>]*?\bname="([^"]+)"[^>]*(?<!/)>(?:(?!</attr>).)*</attr>', re.S)
def defs(path):
    return set(m.group(1) for m in rx.finditer(open(path, encoding='utf-8').read()))
files = glob.glob(root + '/*/res/values/values.xml')
support = [f for f in files if '/com.android.support.' in f]
others = set()
for f in files:
    if f not in support: others |= defs(f)
for f in support:
    text = open(f, encoding='utf-8').read()
    new = rx.sub(lambda m: '<attr name="%s"/>' % m.group(1) if m.group(1) in others else m.group(0), text)
    if new != text: open(f, 'w', encoding='utf-8').write(new)
PY
S=(); P="$PKG"
for d in $(ls -d "$T"/aar/*/ | sort); do
  [ -d "$d/res" ] && S+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && P="$P:$p"
done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${S[@]}" "${A[@]}" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$P" 2>&1 | { grep -v "nothing matches overlay" || true; }
