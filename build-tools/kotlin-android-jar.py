#!/usr/bin/env python3
"""Build step (android-prep.sh): a copy of android-all for the Kotlin compiler only, with the
android.annotation.Nullable/NonNull marks (and View's hidden mContext) renamed so that Kotlin reads the platform API with platform
types (and without the Kotlin runtime it bundles), as it reads the SDK's android.jar that the app was written against (android-all marks
findViewById and the like @Nullable, which Kotlin would take strictly). javac and the tests use
android-all as it is. The support libraries' own marks (android.support.annotation, added in 27.1) are renamed the same way
in the folder of AAR classes that only the Kotlin compiler reads.
usage: kotlin-android-jar.py IN.jar OUT.jar | kotlin-android-jar.py --dir FOLDER"""
import os, sys, zipfile

marks = [(b'Landroid/annotation/Nullable;', b'Landroid/annotation/Nullabl_;'),
         (b'Landroid/annotation/NonNull;', b'Landroid/annotation/NonNul_;'),
         (b'Landroid/support/annotation/Nullable;', b'Landroid/support/annotation/Nullabl_;'),
         (b'Landroid/support/annotation/NonNull;', b'Landroid/support/annotation/NonNul_;')]
if sys.argv[1] == '--dir':
    for root, _, files in os.walk(sys.argv[2]):
        for name in files:
            if name.endswith('.class'):
                path = os.path.join(root, name)
                data = open(path, 'rb').read()
                new = data
                for old, repl in marks:  # same length: the class file's constant pool stays valid
                    new = new.replace(old, repl)
                if new != data:
                    open(path, 'wb').write(new)
    sys.exit(0)
src, dst = sys.argv[1], sys.argv[2]
with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dst + '.tmp', 'w', zipfile.ZIP_DEFLATED, compresslevel=1) as zout:
    for item in zin.infolist():
        if item.filename.startswith('kotlin/') or item.filename.endswith('.kotlin_module'):
            continue  # its own Kotlin runtime: the app's Kotlin compiles against kotlin-stdlib 1.3.72
        data = zin.read(item.filename)
        if item.filename.endswith('.class'):
            for old, new in marks:  # same length: the class file's constant pool stays valid
                data = data.replace(old, new)
            if item.filename == 'android/view/View.class':
                # View's hidden field mContext, absent from the SDK, would clash with the app's views'
                # own private mContext: renamed here (the Utf8 entry: tag 1, length 8)
                data = data.replace(b'\x01\x00\x08mContext', b'\x01\x00\x08mContex_')
        zout.writestr(item, data)
os.replace(dst + '.tmp', dst)
