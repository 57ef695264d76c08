#!/usr/bin/env python3
"""Start reach: the files of src/main/java that BaseApplication, MainActivity, the welcome screens
and GuidePowerOnActivity need, Java and Kotlin, as a fixed point.
Java: javac -verbose over the set (its [parsing started] lines add Java files, its loading of
WHOLE/whole-kt classes adds the Kotlin files that declare them). Kotlin: a kt file adds the Java/kt
files its imports name and same-folder files whose class name it mentions.
Usage (from the project root): python3 build/start-reach.py [WHOLE=target-whole-lead]
Writes /tmp/start-reach/{reach.txt,errors.log,start.txt}: start.txt = reach less files already in
build/included/*.txt (paths under src/main/java, as build/included wants)."""
import os, re, subprocess, sys
W = sys.argv[1] if len(sys.argv) > 1 else 'target-whole-lead'
SRC = 'src/main/java/'
out = '/tmp/start-reach'; os.makedirs(out, exist_ok=True)
excl = set()
for l in open('build/excluded.txt'):
    l = l.split('#')[0].strip()
    if l: excl.add(SRC + l)
included = set()
for f in os.listdir('build/included'):
    for l in open('build/included/' + f):
        l = l.split('#')[0].strip()
        if l: included.add(SRC + l)
seeds = [SRC + p for p in ['com/dravelio/glasses/BaseApplication.java', 'com/dravelio/glasses/MainActivity.java',
         'com/dravelio/glasses/users/guide/GuidePowerOnActivity.java']]
seeds += [SRC + 'com/dravelio/glasses/users/welcome/' + f for f in sorted(os.listdir(SRC + 'com/dravelio/glasses/users/welcome')) if f.endswith('.java')]
# Loaded by reflection: the data-binding mappers and each binding class their table names
# (Class.forName("app.databinding." + name)), and the manifest's components.
seeds += [SRC + 'androidx/databinding/DataBinderMapperImpl.java', SRC + 'app/databinding/DataBinderMapperImpl.java',
          SRC + 'com/dravelio/base/DataBinderMapperImpl.java']
for n in re.findall(r'put\(\d+, "(\w+)"', open(SRC + 'app/databinding/DataBinderMapperImpl.java').read()):
    for ext in ('.java', '.kt'):
        if os.path.exists(SRC + 'app/databinding/' + n + ext): seeds.append(SRC + 'app/databinding/' + n + ext)
for n in re.findall(r'android:name="(com\.dravelio[\w.]+|[a-z]\w*\.[\w.]+)"', open('src/main/AndroidManifest.xml').read()):
    p = SRC + n.replace('.', '/') + '.java'
    if os.path.exists(p): seeds.append(p)
seeds = [x for x in dict.fromkeys(seeds) if x.endswith('.java') and x not in excl]
# Kotlin: declared top-level class names per kt file.
kt_files = [os.path.join(d, f) for d, _, fs in os.walk(SRC) for f in fs if f.endswith('.kt')]
kt_files = [k for k in kt_files if k not in excl]
decl = re.compile(r'^\s*(?:(?:public|internal|private|open|abstract|final|sealed|data|enum|annotation|inner|fun|value)\s+)*(?:class|object|interface)\s+([A-Za-z_]\w*)', re.M)
kt_by_class = {}
for k in kt_files:
    txt = open(k, encoding='utf-8').read()
    pk = re.search(r'^package\s+([\w.]+)', txt, re.M)  # a kt file's folder need not be its package
    d = pk.group(1).replace('.', '/') if pk else os.path.dirname(k)[len(SRC):]
    names = set(decl.findall(txt)) | {os.path.basename(k)[:-3], os.path.basename(k)[:-3] + 'Kt'}
    m = re.search(r'@file:JvmName\("([^"]+)"\)', txt)
    if m: names.add(m.group(1))
    for n in names: kt_by_class.setdefault(d + '/' + n, k)
def kt_deps(k):
    txt = open(k, encoding='utf-8').read(); deps = set(); d = os.path.dirname(k)
    for imp in re.findall(r'^import\s+([\w.]+)', txt, re.M):
        p = imp.replace('.', '/')
        for cand in (SRC + p + '.java', SRC + p + '.kt'):
            if os.path.exists(cand): deps.add(cand)
        if p in kt_by_class: deps.add(kt_by_class[p])
        parent = p.rsplit('/', 1)[0]  # nested class import
        if os.path.exists(SRC + parent + '.java'): deps.add(SRC + parent + '.java')
    pk = re.search(r'^package\s+([\w.]+)', txt, re.M)
    pkd = pk.group(1).replace('.', '/') if pk else d[len(SRC):]
    if os.path.isdir(SRC + pkd) and SRC + pkd != d:
        words0 = set(re.findall(r'\b[A-Z]\w*', txt))
        for f in os.listdir(SRC + pkd):
            n, ext = os.path.splitext(f)
            if ext == '.java' and n in words0: deps.add(os.path.join(SRC + pkd, f))
    words = set(re.findall(r'\b[A-Z]\w*', txt))
    for f in os.listdir(d):
        n, ext = os.path.splitext(f)
        if ext in ('.java', '.kt') and n in words: deps.add(os.path.join(d, f))
        rel = d[len(SRC):] + '/' + n
    for w in words:
        rel = pkd + '/' + w
        if rel in kt_by_class: deps.add(kt_by_class[rel])
    return {x for x in deps if x not in excl}
cp = open(W + '/cp.txt').read().strip() + ':' + W + '/classes:' + W + '/whole-kt'
sp = W + '/generated-sources/protobuf:' + W + '/generated-sources/r:src/main/java:stubs'
java = set(seeds); kt = set(); done_kt = set()
for it in range(10):
    open(out + '/args.txt', 'w').write('\n'.join(sorted(java)) + '\n')
    r = subprocess.run(['javac', '-verbose', '-d', out + '/classes', '-nowarn', '-encoding', 'UTF-8',
                        '-Xmaxerrs', '100000', '-implicit:none', '-cp', cp, '-sourcepath', sp, '@' + out + '/args.txt'],
                       capture_output=True, text=True)
    log = r.stderr + r.stdout
    nj = set(java)
    for m in re.finditer(r'parsing started \w+FileObject\[([^\]]+)\]', log):
        p = m.group(1).replace(os.getcwd() + '/', '')
        p = p.replace('src/main/java:', SRC).replace('stubs:', 'stubs/')
        if p.startswith(SRC) and p not in excl: nj.add(p)
    for m in re.finditer(r'loading [^\]]*?whole-kt/([\w/$]+)\.class', log):
        c = m.group(1).split('$')[0]
        if c in kt_by_class: kt.add(kt_by_class[c])
    for m in re.finditer(r'^import\s+(?:static\s+)?([\w.]+);', log, re.M):  # Kotlin classes whole-kt lacks
        c = m.group(1).replace('.', '/')
        for cc in (c, c.rsplit('/', 1)[0]):
            if cc in kt_by_class: kt.add(kt_by_class[cc])
    while kt - done_kt:
        k = (kt - done_kt).pop(); done_kt.add(k)
        for dep in kt_deps(k):
            (kt if dep.endswith('.kt') else nj).add(dep)
    print('iteration %d: %d java, %d kt, %d javac errors' % (it, len(nj), len(kt), log.count(': error:')), file=sys.stderr)
    if nj == java: break
    java = nj
open(out + '/errors.log', 'w').write(log)
reach = sorted(java | kt)
open(out + '/reach.txt', 'w').write('\n'.join(reach) + '\n')
open(out + '/start.txt', 'w').write('\n'.join(p[len(SRC):] for p in reach if p not in included) + '\n')
print('%d reach files (%d kt), %d not yet in build/included -> %s/start.txt' % (len(reach), len(kt), len([p for p in reach if p not in included]), out))
