#!/usr/bin/env python3
"""Build step (generate-sources): makes R.java and the resource table that Robolectric loads.

Usage: resources.py AAR_DIR TARGET_DIR

- Unpacks the AARs that the build copied to AAR_DIR, and puts the classes.jar (and libs/*.jar) of
  every AAR, and the plain jars copied there (Glide), into TARGET_DIR/classes, so that they are on the
  compile and test class paths. The classes of the libraries built on the support library are
  pointed at its androidx names, as Android's jetifier does.
- Copies each AAR's res/ to TARGET_DIR/aar-res/, keeping the first definition of an attr that
  several libraries define (aapt refuses the later ones as "already defined").
- Runs Debian's aapt over src/main/res, stubs/res and the libraries' res, with --extra-packages for
  every library package, writing R.java to TARGET_DIR/generated-sources/r and TARGET_DIR/resources.ap_.
- Writes the test_config.properties that tells Robolectric where the manifest and resources are.
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
aar_dir, target = (os.path.abspath(a) for a in sys.argv[1:3])
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
APP_RES = [d for d in (os.path.join(ROOT, "src/main/res"), os.path.join(ROOT, "stubs/res")) if os.path.isdir(d)]
ASSETS = os.path.join(ROOT, "src/main/assets")


# The support-library classes that the older libraries (AndroidViewAnimations, android-crop, Glide 3)
# name, and their androidx names, as Android's jetifier maps them: the build has androidx alone.
ANDROIDX = {
    b"android/support/v4/view/ViewCompat": b"androidx/core/view/ViewCompat",
    b"android/support/v4/app/Fragment": b"androidx/fragment/app/Fragment",
    b"android/support/v4/app/FragmentActivity": b"androidx/fragment/app/FragmentActivity",
    b"android/support/v4/app/FragmentManager": b"androidx/fragment/app/FragmentManager",
    b"android/support/v4/app/FragmentTransaction": b"androidx/fragment/app/FragmentTransaction",
}
SUPPORT_NAME = re.compile(rb"android/support/[A-Za-z0-9_/]+")


def androidx_name(match):
    name = match.group(0)
    if name.startswith(b"android/support/annotation/"):
        return b"androidx/annotation/" + name[len(b"android/support/annotation/"):]
    return ANDROIDX.get(name, name)


def jetify(data):
    """Points the support-library names in a class file's constant pool at their androidx names."""
    out, pos = bytearray(data[:10]), 10
    count = int.from_bytes(data[8:10], "big")
    index = 1
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = int.from_bytes(data[pos + 1:pos + 3], "big")
            text = SUPPORT_NAME.sub(androidx_name, data[pos + 3:pos + 3 + length])
            out += bytes([1]) + len(text).to_bytes(2, "big") + text
            pos += 3 + length
        else:
            size = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 16: 2, 19: 2, 20: 2, 15: 3}.get(tag, 4)
            out += data[pos:pos + 1 + size]
            pos += 1 + size
            index += 1 if tag in (5, 6) else 0
        index += 1
    return bytes(out + data[pos:])


def unpack_classes(jars, support=False):
    """Extracts jars into TARGET_DIR/classes; with support, jetifies their classes on the way."""
    classes = os.path.join(target, "classes")
    for jar in jars:
        if not os.path.isfile(jar):
            continue
        with zipfile.ZipFile(jar) as z:
            for name in z.namelist():
                if (name.startswith("META-INF/") and not name.endswith(".kotlin_module")) or name.endswith("/"):
                    continue
                data = z.read(name)
                if support and name.endswith(".class") and b"android/support/" in data:
                    data = jetify(data)
                path = os.path.join(classes, name)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, "wb") as out:
                    out.write(data)


def library_jars(lib):
    jars = [os.path.join(lib, "classes.jar")]
    if os.path.isdir(os.path.join(lib, "libs")):
        jars += [os.path.join(lib, "libs", j) for j in sorted(os.listdir(os.path.join(lib, "libs"))) if j.endswith(".jar")]
    return jars


def attr_defines(el):
    return bool(el.get("format")) or len(el) > 0


def dedupe_attrs(path, defined):
    """Drops or strips attrs of one values file that an earlier library already defines."""
    try:
        tree = ET.parse(path)
    except ET.ParseError:
        return
    root, changed = tree.getroot(), False
    for el in list(root):
        if el.tag == "id":  # aapt2's short form, which Debian's aapt does not read
            el.tag, changed = "item", True
            el.set("type", "id")
        elif el.tag == "attr" and not el.get("name", "").startswith("android:"):
            name = el.get("name")
            if name in defined:
                root.remove(el); changed = True
            elif attr_defines(el):
                defined.add(name)
        elif el.tag == "declare-styleable":
            for a in el.findall("attr"):
                name = a.get("name", "")
                if name.startswith("android:"):
                    continue
                if name in defined:
                    if attr_defines(a):
                        a.attrib.pop("format", None)
                        for child in list(a):
                            a.remove(child)
                        changed = True
                elif attr_defines(a):
                    defined.add(name)
    if changed:
        tree.write(path, encoding="utf-8", xml_declaration=True)


def values_files(res):
    for d in sorted(os.listdir(res)):
        if d.startswith("values") and os.path.isdir(os.path.join(res, d)):
            for f in sorted(os.listdir(os.path.join(res, d))):
                if f.endswith(".xml"):
                    yield os.path.join(res, d, f)


def unpack_aars():
    """Unpacks each AAR that the build copied to AAR_DIR into TARGET_DIR/aar/<name>/."""
    libs = []
    for aar in sorted(f for f in os.listdir(aar_dir) if f.endswith(".aar")) if os.path.isdir(aar_dir) else []:
        lib = os.path.join(target, "aar", aar[:-4])
        if not os.path.isdir(lib):
            with zipfile.ZipFile(os.path.join(aar_dir, aar)) as z:
                z.extractall(lib)
        libs.append(lib)
    return libs


def main():
    libs = unpack_aars()
    unpack_classes([os.path.join(aar_dir, j) for j in sorted(os.listdir(aar_dir)) if j.endswith(".jar")], support=True)
    defined = set()
    for res in APP_RES:
        for f in values_files(res):
            dedupe_attrs_check_only(f, defined)
    res_dirs, packages = list(APP_RES), []
    merged = os.path.join(target, "aar-res")
    shutil.rmtree(merged, ignore_errors=True)
    for lib in libs:
        unpack_classes(library_jars(lib), support=not os.path.basename(lib).startswith("androidx."))
        manifest = os.path.join(lib, "AndroidManifest.xml")
        if os.path.isfile(manifest):
            package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
            if package and (os.path.isdir(os.path.join(lib, "res")) or os.path.isfile(os.path.join(lib, "R.txt"))):
                packages.append(package.group(1))
        res = os.path.join(lib, "res")
        if os.path.isdir(res) and os.listdir(res):
            copy = os.path.join(merged, os.path.basename(lib))
            shutil.copytree(res, copy)
            for f in values_files(copy):
                dedupe_attrs(f, defined)
            res_dirs.append(copy)
    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(target, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-I", FRAMEWORK, "-J", gen, "-F", apk]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    packages = sorted(set(packages) - {"inno.filelocker"})
    if packages:
        cmd += ["--extra-packages", ":".join(packages)]
    subprocess.run(cmd, check=True)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as out:
        out.write("android_merged_manifest=%s\n" % MANIFEST)
        out.write("android_resource_apk=%s\n" % apk)
        out.write("android_merged_assets=%s\n" % ASSETS)
        out.write("android_custom_package=inno.filelocker\n")


def dedupe_attrs_check_only(path, defined):
    """Records the attrs that the app itself defines: they come first."""
    try:
        root = ET.parse(path).getroot()
    except ET.ParseError:
        return
    for el in root.iter("attr"):
        if attr_defines(el) and not el.get("name", "").startswith("android:"):
            defined.add(el.get("name"))


if __name__ == "__main__":
    main()
