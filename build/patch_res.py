#!/usr/bin/env python3
"""Copies an AAR's res folder so that Debian's aapt1 reads it: drops android: attributes the
framework-res.apk given does not know (android:lStar and other newer ones), and replaces each
@macro/ reference by the macro's value, dropping the <macro> elements (aapt1 knows no macros).
Usage: patch_res.py SRC_RES DEST_RES FRAMEWORK_APK"""
import os, re, shutil, subprocess, sys

src, dest, fw = sys.argv[1:4]
cache = os.path.join(os.path.dirname(os.path.abspath(dest)), '.framework-attrs')
if not os.path.exists(cache):
    dump = subprocess.run(['aapt', 'dump', 'resources', fw], capture_output=True, text=True).stdout
    names = sorted(set(re.findall(r'spec resource 0x[0-9a-f]+ android:attr/(\w+)', dump)))
    open(cache, 'w').write('\n'.join(names))
known = set(open(cache).read().split())

macros = {}
for root, _, files in os.walk(src):
    for f in files:
        if f.endswith('.xml'):
            text = open(os.path.join(root, f), encoding='utf-8').read()
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                macros[m.group(1)] = m.group(2).strip()

def macro(name):
    value = macros[name]
    while value.startswith('@macro/'):
        value = macros[value[len('@macro/'):]]
    return value

def unknown(name):
    return name not in known

dropped = []

def dedupe(block):
    # android: attrs that aapt1 does not know leave the styleable here; fix_r.py puts them back
    # into R (the AARs' classes read their R fields).
    name = re.match(r'<declare-styleable name="([^"]+)"', block.group(0)).group(1)
    for attr in re.findall(r'<attr name="android:(\w+)"', block.group(0)):
        if unknown(attr):
            dropped.append(name + ' ' + attr)
    seen = set()
    def once(m):
        if m.group(1) in seen:
            return ''
        seen.add(m.group(1))
        return m.group(0)
    return re.sub(r'\s*<attr name="([\w:]+)"[^>]*/>', once, block.group(0))

def patch(text, folder):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:\w+)"\s*/>', r'<attr name="\1"/>', text)
    text = re.sub(r'<dimen name="(\w+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    if folder.startswith('layout'):
        text = text.replace('"@id/', '"@+id/')
    text = re.sub(r'<declare-styleable .*?</declare-styleable>', dedupe, text, flags=re.S)
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'@macro/([\w.]+)', lambda m: macro(m.group(1)), text)
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                  lambda m: '' if unknown(m.group(1)) else m.group(0), text)
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*/>',
                  lambda m: '' if unknown(m.group(1)) else m.group(0), text)
    text = re.sub(r'\s*<attr name="android:(\w+)"[^>]*/>',
                  lambda m: '' if unknown(m.group(1)) else m.group(0), text)
    text = re.sub(r'\s+android:(\w+)="[^"]*"',
                  lambda m: '' if unknown(m.group(1)) else m.group(0), text)
    return text

def too_new(folder):
    # Debian's framework-res.apk is API 29: folders for API 30 and up name what it lacks.
    return any(re.fullmatch(r'v(\d+)', q) and int(q[1:]) >= 30 for q in folder.split('-')[1:])

for root, _, files in os.walk(src):
    rel = os.path.relpath(root, src)
    if too_new(rel.split(os.sep)[0]):
        continue
    os.makedirs(os.path.join(dest, rel), exist_ok=True)
    for f in files:
        s, d = os.path.join(root, f), os.path.join(dest, rel, f)
        if f.endswith('.xml'):
            open(d, 'w', encoding='utf-8').write(patch(open(s, encoding='utf-8').read(), rel))
        else:
            shutil.copyfile(s, d)

open(dest + '.dropped', 'w').write(''.join(line + '\n' for line in sorted(set(dropped))))
