#!/usr/bin/env bash
# Compiles the whole tree (every file under src/main/java but those in build/excluded.txt, plus
# stubs/) and prints every error: Kotlin's (kotlinc) and Java's (javac), one after the other, so
# that Kotlin's errors do not hide Java's. Usage: build/whole-tree.sh [BUILD_DIR] > LOG 2>&1
# then ../shared/errors-by-part LOG [PART].
set -uo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$root/target-whole}
case "$out" in /*) ;; *) out=$root/$out ;; esac
cd "$root"
# At most two whole-tree compiles run at once on this machine (each takes about 4 GB).
exec 9>"/tmp/whole-tree-$((RANDOM % 2)).lock"; flock 9
mvn -B -q -DbuildDir="$out" generate-sources || { echo "whole-tree: generate-sources failed"; exit 1; }
mvn -B -q -DbuildDir="$out" dependency:build-classpath -DincludeScope=compile -Dmdep.outputFile="$out/cp.txt" >/dev/null
mvn -B -q -f build/kotlinc/pom.xml dependency:build-classpath -Dmdep.outputFile="$out/kotlinc-cp.txt" >/dev/null
cp="$(cat "$out/cp.txt"):$out/classes"
excluded=$(sed -e 's/#.*//' -e 's/[[:space:]]*$//' build/excluded.txt 2>/dev/null | sed '/^$/d' | sed 's|^|src/main/java/|')
list() { find src/main/java stubs "$out/generated-sources" -name "*.$1" 2>/dev/null | grep -vxF -f <(printf '%s\n' $excluded "") ; }
rm -rf "$out/whole-kt" "$out/whole-java"; mkdir -p "$out/whole-kt" "$out/whole-java"
list kt > "$out/kt-files.txt"; list java > "$out/java-files.txt"
echo "== kotlinc: $(wc -l < "$out/kt-files.txt") Kotlin files"
kotlinc() {
  java -Xmx4g -cp "$(cat "$out/kotlinc-cp.txt")" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
    -jvm-target 17 -no-stdlib -no-reflect -nowarn -d "$out/whole-kt" -cp "$cp" $(cat "$1") $(cat "$out/java-files.txt") 2>&1
}
kotlinc "$out/kt-files.txt" | tee "$out/kt.log"
# So that javac sees the Kotlin classes that do compile: again without the Kotlin files that
# failed (a few rounds), quietly.
cp "$out/kt-files.txt" "$out/kt-ok.txt"
for round in 1 2 3 4 5 6 7 8; do
  grep -q ': error:' "$out/kt.log" || break
  grep -oP '^[^ :]+\.kt(?=:[0-9]+:[0-9]+: error)' "$out/kt.log" | sort -u > "$out/kt-bad.txt"
  grep -vxF -f "$out/kt-bad.txt" "$out/kt-ok.txt" > "$out/kt-next.txt"; mv "$out/kt-next.txt" "$out/kt-ok.txt"
  rm -rf "$out/whole-kt"; mkdir -p "$out/whole-kt"
  kotlinc "$out/kt-ok.txt" > "$out/kt.log"
done
grep -q ': error:' "$out/kt.log" && rm -rf "$out/whole-kt" && mkdir -p "$out/whole-kt"
echo "== kotlinc: $(wc -l < "$out/kt-ok.txt") Kotlin files give javac their classes"
echo "== javac: $(wc -l < "$out/java-files.txt") Java files"
# Lombok (provided) is the one annotation processor, as in the Maven build (@SneakyThrows).
lombok=$(tr ':' '\n' < "$out/cp.txt" | grep '/lombok-[^/]*\.jar$' | head -1)
javac -J-Xmx4g -nowarn -Xmaxerrs 100000 -encoding UTF-8 -source 17 -target 17 -processorpath "$lombok" \
  -d "$out/whole-java" -cp "$cp:$out/whole-kt" @"$out/java-files.txt" 2>&1
echo "== done"
