#!/bin/bash
# Stand-ins for what a device and the released APK give DsppLite, made at build time on this
# machine's own architecture (nothing here is committed as a binary). Under the folder $1:
#   assets/linux/alpine-armv7-minirootfs.bin  stand-in for the Alpine minirootfs: Debian's static
#       busybox with the applets the app uses, the folders of an Alpine rootfs, and stubs/rootfs/sbin/apk
#   assets/toolchain/*.zip  stand-ins for the bundled JDK, SDK, build tools, apktool and the pyrepo of
#       python3/node packages: each program is a short sh script that echoes its arguments
#   native/libproot.so  Debian's proot, where Android unpacks the APK's libproot.so
set -e
out=$(realpath "$1")
stubs=$(dirname "$(realpath "$0")")
work="$out/stubs-work"
rm -rf "$work" "$out/assets" "$out/native"
mkdir -p "$work" "$out/assets/linux" "$out/assets/toolchain" "$out/native"
ln -s "$(command -v proot)" "$out/native/libproot.so"

# standin FILE NAME: an executable that says what it stands in for and echoes its arguments
standin() {
  mkdir -p "$(dirname "$1")"
  printf '#!/bin/sh\n# stand-in for %s (stubs/make-assets.sh)\necho "%s stand-in: $*"\n' "$2" "$2" > "$1"
  chmod 755 "$1"
}
# plain FILE NAME: a data file (a jar, android.jar) that only says what it stands in for
plain() { mkdir -p "$(dirname "$1")"; echo "stand-in for $2 (stubs/make-assets.sh)" > "$1"; }

r="$work/rootfs"
mkdir -p "$r/bin" "$r/sbin" "$r/root" "$r/etc" "$r/tmp" "$r/usr/bin" "$r/usr/local/bin"
cp /usr/bin/busybox "$r/bin/busybox"
for a in sh ls cat cp mv rm mkdir chmod head tail wc tar gzip mktemp basename sleep grep; do
  ln -s busybox "$r/bin/$a"
done
install -m 755 "$stubs/rootfs/sbin/apk" "$r/sbin/apk"
echo "Welcome to the DsppLite stand-in Alpine rootfs" > "$r/etc/motd"
ln "$r/etc/motd" "$r/etc/issue"
tar --format=ustar -C "$r" -czf "$out/assets/linux/alpine-armv7-minirootfs.bin" .

t="$work/toolchain"
for b in java javac javap jar keytool jshell; do standin "$t/l1-jdk/bin/$b" "$b"; done
standin "$t/l1-tools/bin/aapt2.bin" aapt2
for j in d8 apksigner cfr; do plain "$t/l1-tools/lib/$j.jar" "$j.jar"; done
plain "$t/l1-ecj/lib/ecj.jar" ecj.jar
plain "$t/l2-sdk/platforms/android-34/android.jar" android.jar
plain "$t/l3-apktool/lib/apktool.jar" apktool.jar
# pyrepo: Alpine packages are gzip tars of their files plus .PKGINFO; musl is a base package
# that the offline install leaves out
mkdir -p "$t/l3-py/pyrepo"
for p in python3:usr/bin/python3 nodejs:usr/bin/node musl:lib/ld-musl-stub.so.1; do
  name=${p%%:*}; file=${p#*:}; d="$work/apk-$name"
  standin "$d/$file" "$name"
  echo "pkgname = $name" > "$d/.PKGINFO"
  tar --format=ustar -C "$d" -czf "$t/l3-py/pyrepo/$name-0-r0.apk" .PKGINFO "$file"
done
for z in "$t"/*; do
  jar --create --no-manifest --file "$out/assets/toolchain/$(basename "$z").zip" -C "$z" .
done
