#!/usr/bin/env bash
# Prepares a build in folder $1 (default target/): copies the sources (src/main/java but
# build/excluded.txt), unpacks each AAR that Maven copied to
# $1/aars (classes into $1/classes, res patched for Debian's aapt1 into $1/aar-res), then runs
# aapt to make R for the app and every library package, and the resource APK Robolectric loads.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$root/target}
case "$out" in /*) ;; *) out=$PWD/$out ;; esac
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/aar" "$out/aar-res" "$out/generated-sources/r" "$out/test-classes/com/android/tools"

# 1. The sources: every file under src/main/java but those build/excluded.txt leaves out.
rm -rf "$out/src-included"; mkdir -p "$out/src-included"
(cd "$root/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' \
  | grep -vxF -f <(sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$root/build/excluded.txt" | sed '/^$/d'; echo) \
  | xargs -r cp --parents -t "$out/src-included")

# 2. The AARs: classes and patched res.
pkgs=()
resdirs=()
for aar in "$out"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  d="$out/aar/$name"
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ] || [ "$root/build/patch_res.py" -nt "$d/.done" ]; then
    rm -rf "$d" "$out/aar-res/$name"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$out/classes" -x 'META-INF/*' 2>/dev/null || true; fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      python3 "$root/build/patch_res.py" "$d/res" "$out/aar-res/$name" "$fw"
    fi
    touch "$d/.done"
  fi
  if [ -d "$out/aar-res/$name" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs+=("$pkg"); resdirs+=(-S "$out/aar-res/$name")
  fi
done

# OpenCV's native library for this machine, under the name OpenCVLoader loads (the tests' java.library.path).
mkdir -p "$out/native"
case "$(uname -m)" in aarch64|arm64) ocv=ARMv8 ;; *) ocv=x86_64 ;; esac
ln -sf "$out/opencv/nu/pattern/opencv/linux/$ocv/libopencv_java490.so" "$out/native/libopencv_java4.so"

# 3. R and the resource APK.
res=()
[ -d "$root/src/main/res" ] && res=(-S "$root/src/main/res")
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com.dravelio.glasses$' | paste -sd: -)
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${resdirs[@]}" "${assets[@]}" \
  -I "$fw" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
# The assets' folders get entries of their own, as Robolectric's AssetManager.list names a folder
# (not the files inside it) only from such an entry.
[ -d "$root/src/main/assets" ] && python3 - "$out/resources.ap_" "$root/src/main/assets" <<'PY'
import os, sys, zipfile
with zipfile.ZipFile(sys.argv[1], 'a') as apk:
    for d, _, _ in os.walk(sys.argv[2]):
        rel = os.path.relpath(d, sys.argv[2])
        if rel != '.':
            apk.writestr('assets/' + rel.replace(os.sep, '/') + '/', b'')
PY
ANDROID_ALL=$(ls ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar) \
  python3 "$root/build/fix_r.py" "$out/generated-sources/r" "$out"/aar-res/*.dropped
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.dravelio.glasses
PROPS
