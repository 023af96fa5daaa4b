#!/usr/bin/env python3
"""Dev-time helper (not run by `mvn test`): resolve the Android (AAR) dependency closure the way
Gradle would (highest version wins, AAR-vs-JAR by the POM's <packaging>, KMP root stubs skipped)
and print a flat <dependencies> block for android-libs/pom.xml.

Why: Maven cannot resolve the androidx graph by itself: many POMs (material, coil, accompanist,
constraintlayout-compose...) reference AARs without <type>aar</type> (Maven then looks for a .jar
that does not exist), androidx pins siblings with hard ranges ([1.13.0]) that conflict under
Maven's nearest-wins, and KMP roots are stub artifacts that redirect to -android variants.

Usage: tools/resolve-aars.py roots.txt > deps.xml     (roots.txt: g:a:v per line, # comments)
POMs are fetched with mvn (dependency:resolve on a throw-away pom), read from the local repo.
"""
import os, re, subprocess, sys, tempfile

REPO = os.environ.get('M2_REPO', os.path.expanduser('~/.m2/repository'))
ANDROID_GROUPS = ('androidx.', 'com.google.android.material', 'com.google.android.gms', 'com.google.firebase', 'com.google.android.datatransport', 'com.android.billingclient', 'io.coil-kt', 'com.google.accompanist',
                  'org.jetbrains.compose', 'org.greenrobot')

def is_android_group(g):
    return g.startswith(ANDROID_GROUPS)

def vkey(v):
    parts = re.split(r'[.\-]', v)
    key = []
    for p in parts:
        if p.isdigit(): key.append((2, int(p), ''))
        else:
            m = re.match(r'([a-zA-Z]+)(\d*)', p)
            rank = {'alpha': 0, 'beta': 1, 'rc': 1.5}.get(m.group(1).lower() if m else p, 0) if m else 0
            key.append((0 + rank/10, int(m.group(2)) if m and m.group(2) else 0, p))
    return key

def pom_path(g, a, v):
    return os.path.join(REPO, *g.split('.'), a, v, f'{a}-{v}.pom')

def fetch(coords):
    need = [c for c in coords if not os.path.exists(pom_path(*c))]
    while need:
        deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                       f'<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                       f'</exclusion></exclusions></dependency>' for g, a, v in need)
        d = tempfile.mkdtemp()
        open(os.path.join(d, 'pom.xml'), 'w').write(
            '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
            '<groupId>tmp</groupId><artifactId>fetch</artifactId><version>1</version><packaging>pom</packaging>'
            f'<dependencies>{deps}</dependencies></project>')
        r = subprocess.run(['mvn', '-q', '-B', f'-Dmaven.repo.local={REPO}', 'dependency:resolve'], cwd=d,
                           capture_output=True, text=True)
        missing = [c for c in need if not os.path.exists(pom_path(*c))]
        if r.returncode != 0 and len(missing) == len(need):
            for c in missing:  # try one by one to find the bad one(s)
                sys.stderr.write(f'cannot fetch {c}\n')
            return
        need = missing

def strip(t):
    t = re.sub(r'<!--.*?-->', '', t, flags=re.S)
    return re.sub(r'<dependencyManagement>.*?</dependencyManagement>', '', t, flags=re.S)

def constraints(g, a, v):
    """<dependencyManagement> of androidx POMs = Gradle's family constraints (align siblings)."""
    p = pom_path(g, a, v)
    if not os.path.exists(p): return []
    t = re.sub(r'<!--.*?-->', '', open(p, encoding='utf-8').read(), flags=re.S)
    m = re.search(r'<dependencyManagement>(.*?)</dependencyManagement>', t, re.S)
    out = []
    for d in re.findall(r'<dependency>(.*?)</dependency>', m.group(1) if m else '', re.S):
        f = lambda k: (re.search(f'<{k}>(.*?)</{k}>', d, re.S) or [None, ''])[1].strip()
        if f('scope') == 'import' or not f('version') or '${' in f('version'): continue
        out.append((f('groupId'), f('artifactId'), f('version').strip('[]')))
    return out

def read_pom(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p): return None, []
    t = strip(open(p, encoding='utf-8').read())
    m = re.search(r'<packaging>(.*?)</packaging>', t)
    packaging = m.group(1).strip() if m else 'jar'
    deps = []
    block = re.search(r'<dependencies>(.*)</dependencies>', t, re.S)
    for d in re.findall(r'<dependency>(.*?)</dependency>', block.group(1) if block else '', re.S):
        f = lambda k: (re.search(f'<{k}>(.*?)</{k}>', d, re.S) or [None, ''])[1].strip()
        scope = f('scope') or 'compile'
        if scope not in ('compile', 'runtime') or f('optional') == 'true': continue
        ver = f('version')
        if not ver or '${' in ver: continue
        m = re.match(r'[\[(]\s*([^,\])]*)', ver)
        if m: ver = m.group(1).strip()
        deps.append((f('groupId'), f('artifactId'), ver, f('type') or None))
    return packaging, deps

def main():
    roots = [tuple(l.split('#')[0].strip().split(':')) for l in open(sys.argv[1]) if l.split('#')[0].strip()]
    best = {}          # (g,a) -> version
    for g, a, v in roots: best[(g, a)] = v
    plain = {}         # non-android jars (g,a) -> max version; Maven resolves their transitive deps
    seen = set()
    while True:
        todo = [(g, a, v) for (g, a), v in best.items() if (g, a, v) not in seen]
        if not todo:
            bumped = False
            for (g, a), v in list(best.items()):
                if not g.startswith('androidx.'): continue
                for cg, ca, cv in constraints(g, a, v):
                    if (cg, ca) in best and vkey(cv) > vkey(best[(cg, ca)]) and '-' not in cv:
                        sys.stderr.write(f'constraint {g}:{a}:{v} bumps {cg}:{ca} {best[(cg, ca)]} -> {cv}\n')
                        best[(cg, ca)] = cv; bumped = True
            if not bumped: break
            continue
        fetch(todo)
        for g, a, v in todo:
            seen.add((g, a, v))
            pk, deps = read_pom(g, a, v)
            for dg, da, dv, dt in deps:
                if not is_android_group(dg):
                    if (dg, da) not in plain or vkey(dv) > vkey(plain[(dg, da)]): plain[(dg, da)] = dv
                    continue
                cur = best.get((dg, da))
                if cur is None or vkey(dv) > vkey(cur): best[(dg, da)] = dv
    out = []
    for (g, a), v in sorted(best.items()):
        pk, deps = read_pom(g, a, v)
        if pk is None: sys.stderr.write(f'missing pom {g}:{a}:{v}\n'); continue
        # KMP root stub: redirects to <a>-android / <a>-jvm / <a>-desktop of the same group
        if any(dg == g and da in (a + '-android', a + '-jvm') for dg, da, dv, dt in deps):
            continue
        if pk == 'pom': continue
        # org.jetbrains.compose.* on Android are redirects to androidx.compose.* (same artifactId)
        if g.startswith('org.jetbrains.compose') and any(dg.startswith('androidx.compose') and da == a for dg, da, dv, dt in deps):
            continue
        typ = 'aar' if pk == 'aar' else 'jar'
        out.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                   f'<type>{typ}</type>{"<optional>true</optional>" if typ == "aar" else ""}<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
    print('    <!-- generated by tools/resolve-aars.py: Android closure, flat, non-transitive -->')
    print('\n'.join(out))
    print('    <!-- plain JVM jars referenced by the AARs (Maven resolves their own transitive deps) -->')
    for (g, a), v in sorted(plain.items()):
        if g == 'org.jetbrains.kotlin' and a != 'kotlin-stdlib': continue  # stdlib-common/jdk7/jdk8: merged into kotlin-stdlib 2.x
        print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version></dependency>')

main()
