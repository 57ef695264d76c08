#!/usr/bin/env python3
"""Puts back into the generated R classes the android: attributes that patch_res.py took out of
the AARs' declare-styleables (aapt1's framework-res.apk is API 29 and lacks android:lStar and
others), with their ids from android-all, so that the AARs' code finds the R fields it reads.
Usage: fix_r.py R_FOLDER DROPPED_FILES... (lines 'Styleable attr'); ANDROID_ALL in the environment."""
import os, re, subprocess, sys

rdir, lists = sys.argv[1], sys.argv[2:]
drops = {}
for f in (f for f in lists if os.path.exists(f)):
    for line in open(f):
        if line.strip():
            styleable, attr = line.split()
            drops.setdefault(styleable, set()).add(attr)
if not drops:
    sys.exit(0)
javap = subprocess.run(['javap', '-constants', '-cp', os.environ['ANDROID_ALL'], 'android.R$attr'],
                       capture_output=True, text=True).stdout
ids = {m.group(1): int(m.group(2)) for m in re.finditer(r'int (\w+) = (-?\d+);', javap)}

for root, _, files in os.walk(rdir):
    for f in files:
        if f != 'R.java':
            continue
        path = os.path.join(root, f)
        text = open(path).read()
        changed = False
        for styleable, attrs in drops.items():
            m = re.search(r'public static final int\[\] ' + styleable + r' = \{([^}]*)\};', text)
            if not m:
                continue
            old = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(1))]
            new = sorted(set(old) | {ids[a] for a in attrs if a in ids})
            array = 'public static final int[] %s = {\n            %s\n        };' % (
                styleable, ', '.join('0x%08x' % v for v in new))
            text = text[:m.start()] + array + text[m.end():]
            def index(fm):
                return fm.group(1) + str(new.index(old[int(fm.group(2))])) + ';'
            text = re.sub(r'(public static final int ' + styleable + r'_(?!android_(?:%s)\b)\w+ = )(\d+);'
                          % '|'.join(attrs), index, text)
            extra = ''.join('        public static final int %s_android_%s = %d;\n' % (styleable, a, new.index(ids[a]))
                            for a in sorted(attrs) if a in ids
                            and ('int %s_android_%s =' % (styleable, a)) not in text)
            pos = text.index(array) + len(array) + 1
            text = text[:pos] + extra + text[pos:]
            changed = True
        if changed:
            open(path, 'w').write(text)
