#!/usr/bin/env python3
"""Builds the embedded project from QSystem_demo.sql (run from anywhere):
../assets/QSystem_demo.KZP  a flat zip of QSystem_demo.KPR (the SQL) and QSystem_demo.KDB (an
                            empty data database: CSincronizarDlg builds its tables from MFTAB)
../assets/QSystem_demo.KPT  the stamp KClientDlg compares with the installed copy (at most 128
                            bytes); it changes with the SQL, so a changed project is imported again.
"""
import hashlib, os, sqlite3, tempfile, zipfile

NAME = "QSystem_demo"
HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "..", "assets")

def database(path, script):
    db = sqlite3.connect(path)
    db.executescript(script)
    db.commit()
    db.close()
    with open(path, "rb") as f:
        return f.read()

sql = open(os.path.join(HERE, NAME + ".sql"), encoding="utf-8").read()
with tempfile.TemporaryDirectory() as tmp:
    kpr = database(os.path.join(tmp, NAME + ".KPR"), sql)
    # An empty database that is still a complete SQLite file (its header page written).
    kdb = database(os.path.join(tmp, NAME + ".KDB"), "PRAGMA user_version = 1;")
os.makedirs(OUT, exist_ok=True)
with zipfile.ZipFile(os.path.join(OUT, NAME + ".KZP"), "w", zipfile.ZIP_DEFLATED) as z:
    for entry, data in ((NAME + ".KPR", kpr), (NAME + ".KDB", kdb)):
        info = zipfile.ZipInfo(entry, date_time=(2026, 1, 1, 0, 0, 0))
        info.compress_type = zipfile.ZIP_DEFLATED
        z.writestr(info, data)
stamp = NAME + " " + hashlib.sha1(sql.encode("utf-8")).hexdigest()[:16]
with open(os.path.join(OUT, NAME + ".KPT"), "w", encoding="ascii", newline="") as f:
    f.write(stamp)
print("built", NAME + ".KZP and", NAME + ".KPT:", stamp)
