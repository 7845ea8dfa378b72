#!/usr/bin/env python3
"""Build step (generate-sources): puts the AARs' classes on the class paths, links the app's and
the AARs' resources with aapt2, writes com.example.R and the library R classes, and lays out the
assets. Run by Maven from the project root: python3 build/prepare.py <framework-res.apk>."""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
FRAMEWORK = sys.argv[1]
LSTAR = 0x01010647


def explode(aar, dest):
    """Unzips an AAR's classes.jar and libs/*.jar into dest, keeping META-INF/*.kotlin_module."""
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with z.open(name) as f, zipfile.ZipFile(f) as jar:
                    for entry in jar.namelist():
                        if entry.endswith("/") or entry.endswith("module-info.class"):
                            continue
                        if entry.startswith("META-INF/") and not entry.endswith(".kotlin_module"):
                            continue
                        jar.extract(entry, dest)


def aar_package(aar):
    with zipfile.ZipFile(aar) as z:
        manifest = z.read("AndroidManifest.xml").decode()
    return re.search(r'package="([^"]+)"', manifest).group(1)


def qualified_v30(folder):
    m = re.search(r"-v(\d+)$", folder)
    return m and int(m.group(1)) >= 30 and folder.split("-")[0] in ("values", "drawable", "color")


def compile_aar_res(aar, name):
    """aapt2-compiles an AAR's res (without the API 30+ values/drawables/colors); None if it has none."""
    out = os.path.join(T, "res", name + ".zip")
    if os.path.exists(out):
        return out
    res = os.path.join(T, "res", name)
    shutil.rmtree(res, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        entries = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
        if not entries:
            return None
        for e in entries:
            if not qualified_v30(e.split("/")[1]):
                z.extract(e, os.path.join(T, "res", name + ".x"))
    shutil.move(os.path.join(T, "res", name + ".x", "res"), res)
    shutil.rmtree(os.path.join(T, "res", name + ".x"))
    for values in glob.glob(os.path.join(res, "values*", "*.xml")):
        text = open(values, encoding="utf-8").read()
        if "android:lStar" in text:
            open(values, "w", encoding="utf-8").write(re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text))
    subprocess.run(["aapt2", "compile", "--dir", res, "-o", out], check=True)
    return out


def read_symbols(path):
    """R.txt -> {(type, name): value string}."""
    symbols = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = parts[3].strip()
    return symbols


def library_r(package, lib_symbols, linked, gen):
    """Writes package.R with the linked ids of the names in the AAR's own R.txt; styleable arrays
    are rebuilt from the linked ids (framework attrs keep theirs) and sorted by id."""
    types = {}
    linked_arrays = {n: [x.strip() for x in v.strip("{} ").split(",") if x.strip()]
                     for (k, n), v in linked.items() if k == "styleable" and v.startswith("{")}
    arrays = sorted(n for (k, n), v in lib_symbols.items() if k == "styleable" and v.startswith("{"))
    for (kind, name), _ in lib_symbols.items():
        if kind != "styleable" and (kind, name) in linked:
            types.setdefault(kind, []).append(f"    public static final int {name} = {linked[(kind, name)]};")
    for array in arrays:
        ids = []
        for (k, n), v in lib_symbols.items():
            if k != "styleable" or v.startswith("{") or not n.startswith(array + "_"):
                continue
            attr = n[len(array) + 1:]
            if ("styleable", n) in linked and array in linked_arrays:
                ids.append((int(linked_arrays[array][int(linked[("styleable", n)])], 16), attr))
            elif attr == "android_lStar":
                ids.append((LSTAR, attr))
            elif ("attr", attr) in linked:
                ids.append((int(linked[("attr", attr)], 16), attr))
        ids.sort()
        styleable = types.setdefault("styleable", [])
        styleable.append("    public static final int[] %s = { %s };" % (array, ", ".join("0x%08x" % i for i, _ in ids)))
        styleable += [f"    public static final int {array}_{attr} = {index};" for index, (_, attr) in enumerate(ids)]
    body = "".join("  public static final class %s {\n%s\n  }\n" % (k, "\n".join(v)) for k, v in types.items())
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, "R.java"), "w").write(f"package {package};\n\npublic final class R {{\n{body}}}\n")


def main():
    classes, test_classes = os.path.join(T, "classes"), os.path.join(T, "test-classes")
    main_aars = sorted(glob.glob(os.path.join(T, "aar", "main", "*.aar")))
    main_names = {os.path.basename(a) for a in main_aars}
    test_aars = [a for a in sorted(glob.glob(os.path.join(T, "aar", "all", "*.aar"))) if os.path.basename(a) not in main_names]
    marker = os.path.join(T, "aar", "exploded")
    if not os.path.exists(marker):
        for aar in main_aars:
            explode(aar, classes)
        for aar in test_aars:
            explode(aar, test_classes)
        open(marker, "w").write("\n".join(main_names))

    # resources
    os.makedirs(os.path.join(T, "res"), exist_ok=True)
    zips, libraries = [], []
    for aar in main_aars:
        name = os.path.basename(aar)[:-4]
        z = compile_aar_res(aar, name)
        if z:
            zips.append(z)
        with zipfile.ZipFile(aar) as a:
            if "R.txt" in a.namelist() and a.read("R.txt").strip():
                libraries.append((aar_package(aar), a.read("R.txt").decode()))
    app_zip = os.path.join(T, "res", "app.zip")
    if os.path.exists(app_zip):
        os.remove(app_zip)
    app_res = os.path.join(ROOT, "src", "main", "res")
    link_inputs = []
    for z in zips:
        link_inputs += ["-R", z]
    if os.path.isdir(app_res):
        subprocess.run(["aapt2", "compile", "--dir", app_res, "-o", app_zip], check=True)
        link_inputs += ["-R", app_zip]
    # assets: the app's own, plus those the build makes; linked into resources.ap_ (-A), where
    # Robolectric reads them
    assets = os.path.join(T, "assets")
    os.makedirs(assets, exist_ok=True)
    own = os.path.join(ROOT, "src", "main", "assets")
    if os.path.isdir(own):
        shutil.copytree(own, assets, dirs_exist_ok=True)
    quran = os.path.join(ROOT, "build", "quran_assets.py")
    if os.path.exists(quran):
        subprocess.run([sys.executable, quran, assets], check=True)
    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    r_txt = os.path.join(T, "R.txt")
    subprocess.run(["aapt2", "link", "-I", FRAMEWORK, "--manifest", os.path.join(ROOT, "src", "main", "AndroidManifest.xml"),
                    "--auto-add-overlay", *link_inputs, "-A", assets, "--java", gen, "--output-text-symbols", r_txt,
                    "-o", os.path.join(T, "resources.ap_")], check=True)
    linked = read_symbols(r_txt)
    done = {"com.example"}
    for package, text in libraries:
        if package in done:
            continue
        done.add(package)
        path = os.path.join(T, "res", package + ".R.txt")
        open(path, "w").write(text)
        library_r(package, read_symbols(path), linked, gen)
    sources = glob.glob(os.path.join(gen, "**", "*.java"), recursive=True)
    subprocess.run(["javac", "-nowarn", "-d", classes, *sources], check=True)


if __name__ == "__main__":
    main()
