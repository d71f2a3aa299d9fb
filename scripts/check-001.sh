#!/usr/bin/env bash
# Compiles 001_app's sources with javac outside Maven, so that its errors can be read while it doesn't compile yet.
# Links res/ first when the manifest is there; writes all errors to 001_app/target/javac.log and prints a count per file.
set -uo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
mvn -B -q -pl stubs,start -am install >/tmp/check-stubs.log 2>&1 || { echo "stubs do not compile:"; grep ERROR /tmp/check-stubs.log | head -30; }
cd 001_app
mkdir -p target
if [ -f src/main/AndroidManifest.xml ]; then
  bash "$root/scripts/aapt-link.sh" "$HOME/.m2/repository" /usr/share/android-framework-res/framework-res.apk \
    com.lornerex.booster:com.lornerex.screenrecorder:com.lornerex.screenrecording > target/aapt.log 2>&1 \
    || { echo "aapt link failed (target/aapt.log):"; grep -i error target/aapt.log | head -20; }
fi
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null 2>&1
cp="$(cat target/cp.txt)"
srcs=$(find src/main/java -name '*.java'; [ -d target/generated-sources/r ] && find target/generated-sources/r -name '*.java')
rm -rf target/check-classes; mkdir -p target/check-classes
javac -nowarn -encoding UTF-8 --release 11 -Xmaxerrs 20000 -proc:none -d target/check-classes -cp "$cp" $srcs > target/javac.log 2>&1
echo "errors: $(grep -c ': error:' target/javac.log)"
grep -o '^src/main/java/[^:]*' target/javac.log | sort | uniq -c | sort -rn | head -${TOP:-200}
