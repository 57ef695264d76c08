#!/usr/bin/env bash
# Lands the start once the reach compiles (run from the project root; the start test waits in build/start-test/ until then):
#  1. the reach's files not yet listed -> build/included/start.txt
#  2. robolectric.properties drops application=android.app.Application (BaseApplication runs)
#  3. the start test goes in; the growing build with the tests must pass.
# WHOLE: a whole-tree output folder whose whole-kt holds today's Kotlin classes.
set -euo pipefail
WHOLE=${1:-target-whole-lead}
python3 build/start-reach.py "$WHOLE"
n=$(grep -c ': error:' /tmp/start-reach/errors.log || true)
if [ "$n" != 0 ]; then echo "reach still has $n javac errors (/tmp/start-reach/errors.log)"; exit 1; fi
{ echo "# The start's reach (BaseApplication, SplashActivity, PrivacyActivity, GuidePowerOnActivity, MainActivity and what they use) not listed by a part."; cat /tmp/start-reach/start.txt; } > build/included/start.txt
sed -i '/^# BaseApplication is not in the growing build yet/d; /^application=android.app.Application$/d' src/test/resources/robolectric.properties
cp build/start-test/StartTest.java src/test/java/com/dravelio/glasses/start/StartTest.java
mvn -B -q -o -DbuildDir=target-start test 2>&1 | tail -60
