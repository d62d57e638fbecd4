#!/usr/bin/env python3
"""Build step run by Maven before compiling (see pom.xml).

Puts the AARs' classes on the class path (unzipped into target/classes, test AARs into
target/test-classes), builds the resource package with Debian's aapt (app res first, then each
AAR's res, fixed for aapt1), writes one R class per AAR from its R.txt with the ids aapt gave, and
writes the Robolectric test config. Usage: resources.py <file listing the AAR paths>
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
TEST_AARS = ("/androidx/test/",)


def fix_res(res):
    """Rewrites a copy of an AAR's res folder into what aapt1 (API 29) accepts."""
    for d in os.listdir(res):
        m = re.search(r"-v(\d+)(-|$)", d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    for d in os.listdir(res):
        for f in os.listdir(os.path.join(res, d)):
            path = os.path.join(res, d, f)
            if not f.endswith(".xml"):
                continue
            text = open(path, encoding="utf-8").read()
            new = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            if d.startswith("values"):
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', new)
                new = re.sub(r'(<attr[^>]*name="android:[^"]+"[^>]*?)\s+format="[^"]*"', r"\1", new)
                new = re.sub(r'<attr([^>]*?)\s+format="[^"]*"([^>]*name="android:[^"]+")', r"<attr\1\2", new)
                new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', new)
            else:
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                open(path, "w", encoding="utf-8").write(new)


def read_app_r(path):
    """Maps (type, name) to the value text aapt wrote in its R.java."""
    values, kind = {}, None
    text = open(path, encoding="utf-8").read()
    for m in re.finditer(r"public static final class (\w+)|public static final int(\[\])? (\w+)\s*=\s*(\{[^}]*\}|[^;]+);", text):
        if m.group(1):
            kind = m.group(1)
        else:
            values[(kind, m.group(3))] = re.sub(r"\s+", "", m.group(4))
    return values


def write_library_r(package, rtxts, values, out):
    classes, lines = {}, {line for rtxt in rtxts for line in open(rtxt, encoding="utf-8")}
    for line in sorted(lines):
        parts = line.split(None, 3)
        if len(parts) < 3:
            continue
        array, kind, name = parts[0] == "int[]", parts[1], parts[2]
        value = values.get((kind, name), "{}" if array else "0")
        classes.setdefault(kind, []).append(f"    public static {'int[]' if array else 'int'} {name} = {value};")
    body = "".join(f"  public static final class {k} {{\n" + "\n".join(v) + "\n  }\n" for k, v in classes.items())
    folder = os.path.join(out, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, "R.java"), "w", encoding="utf-8").write(f"package {package};\n\npublic final class R {{\n{body}}}\n")


def main():
    aars = [p for p in open(sys.argv[1]).read().strip().split(os.pathsep) if p]
    libs, res_dirs = {}, []
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(TARGET, "test-classes" if any(t in aar for t in TEST_AARS) else "classes")
        unpacked = os.path.join(TARGET, "aars", name)
        shutil.rmtree(unpacked, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(unpacked)
        jars = [os.path.join(unpacked, "classes.jar")]
        libdir = os.path.join(unpacked, "libs")
        if os.path.isdir(libdir):
            jars += [os.path.join(libdir, j) for j in os.listdir(libdir) if j.endswith(".jar")]
        for jar in filter(os.path.exists, jars):
            with zipfile.ZipFile(jar) as z:
                z.extractall(dest)
        res = os.path.join(unpacked, "res")
        if os.path.isdir(res) and os.listdir(res):
            fix_res(res)
            res_dirs += ["-S", res]
        manifest = open(os.path.join(unpacked, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        rtxt = os.path.join(unpacked, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt):
            libs.setdefault(package, []).append(rtxt)

    gen = os.path.join(TARGET, "aapt-gen")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs(os.path.join(TARGET, "assets"), exist_ok=True)
    subprocess.run(["aapt", "package", "-f", "--auto-add-overlay", "--no-crunch",
                    "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK,
                    "-S", os.path.join(ROOT, "src/main/res"), *res_dirs, "--min-sdk-version", "24",
                    "-m", "-J", gen, "-F", os.path.join(TARGET, "resources.ap_")], check=True)
    values = read_app_r(os.path.join(gen, "com/cyredex/naspeakers/R.java"))

    out = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(out, ignore_errors=True)
    for package, rtxts in libs.items():
        write_library_r(package, rtxts, values, out)

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    open(os.path.join(config, "test_config.properties"), "w").write(
        f"android_resource_apk={TARGET}/resources.ap_\n"
        f"android_merged_manifest={ROOT}/src/main/AndroidManifest.xml\n"
        f"android_merged_assets={TARGET}/assets\n"
        "android_custom_package=com.cyredex.naspeakers\n")


if __name__ == "__main__":
    main()
