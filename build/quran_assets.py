#!/usr/bin/env python3
"""Makes the Quran text assets that QuranTextRepository reads, from two pinned npm packages.

Usage: quran_assets.py <assets folder>   (build/prepare.py calls it with target/assets)

- quran-uthmani.txt: one line per ayah, `surah|ayah|text`, in mushaf order. The Uthmani text,
  the Arabic sura names, transliterations and Meccan/Medinan types come from quran-json.
- quran-metadata.xml: `<sura index ayas start name tname type order/>` per sura, where start is
  the count of ayahs before the sura; the revelation order comes from quran-meta.
The packages are fetched with `npm pack` into target/npm (needs only node and npm) and read from
their tarballs. Nothing is done when both outputs already exist.
"""
import json
import os
import pathlib
import subprocess
import sys
import tarfile
from xml.sax.saxutils import quoteattr

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
CACHE = os.path.join(ROOT, "target", "npm")
QURAN_JSON = ("quran-json", "3.1.2")
QURAN_META = ("quran-meta", "6.0.17")
TEXT = "quran-uthmani.txt"
METADATA = "quran-metadata.xml"


def tarball(name, version):
    path = os.path.join(CACHE, f"{name}-{version}.tgz")
    if not os.path.exists(path):
        os.makedirs(CACHE, exist_ok=True)
        subprocess.run(["npm", "pack", "--silent", f"{name}@{version}", "--pack-destination", CACHE],
                       check=True, stdout=subprocess.DEVNULL)
    return path


def member(path, name):
    with tarfile.open(path, "r:gz") as tar:
        return tar.extractfile(name).read()


def revelation_orders():
    """{sura: revelation order} from quran-meta's bundled module, run with node."""
    module = os.path.join(CACHE, "quran-meta-index.mjs")
    if not os.path.exists(module):
        with open(module, "wb") as f:
            f.write(member(tarball(*QURAN_META), "package/dist/index.js"))
    script = ("const { quran } = await import(process.argv[1]);"
              "const out = {}; for (let s = 1; s <= 114; s++) { const m = quran.getSurahMeta(s);"
              " out[s] = [m.surahOrder, m.ayahCount, m.firstAyahId - 1]; }"
              "console.log(JSON.stringify(out));")
    result = subprocess.run(["node", "--input-type=module", "-e", script, "--", pathlib.Path(module).as_uri()],
                            check=True, capture_output=True, text=True)
    return {int(k): v for k, v in json.loads(result.stdout).items()}


def write(path, text):
    temp = path + ".part"
    with open(temp, "w", encoding="utf-8", newline="\n") as f:
        f.write(text)
    os.replace(temp, path)


def main():
    out = sys.argv[1]
    if all(os.path.exists(os.path.join(out, n)) for n in (TEXT, METADATA)):
        return
    os.makedirs(out, exist_ok=True)
    chapters = json.loads(member(tarball(*QURAN_JSON), "package/dist/quran.json"))
    orders = revelation_orders()
    lines, suras, start = [], [], 0
    for chapter in sorted(chapters, key=lambda c: c["id"]):
        index, verses = chapter["id"], chapter["verses"]
        order, ayas, meta_start = orders[index]
        if (ayas, meta_start) != (len(verses), start) or chapter["total_verses"] != ayas:
            sys.exit(f"quran assets: sura {index} counts differ between the packages")
        for verse in verses:
            lines.append(f"{index}|{verse['id']}|{verse['text'].strip()}\n")
        suras.append(f"    <sura index=\"{index}\" ayas=\"{ayas}\" start=\"{start}\" name={quoteattr(chapter['name'])}"
                     f" tname={quoteattr(chapter['transliteration'])} type=\"{chapter['type'].capitalize()}\""
                     f" order=\"{order}\"/>\n")
        start += ayas
    write(os.path.join(out, TEXT), "".join(lines))
    write(os.path.join(out, METADATA),
          '<?xml version="1.0" encoding="utf-8"?>\n<quran>\n  <suras>\n' + "".join(suras) + "  </suras>\n</quran>\n")


if __name__ == "__main__":
    main()
