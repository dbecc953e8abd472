#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar, puts their classes
# where the compiler and the tests find them, and makes R and the resource apk that Robolectric reads
# with Debian's aapt, from the manifest and res/ merged with the support libraries' res/.
set -e
cd "$(dirname "$0")"
res=(-S src/main/res)
packages=
for aar in target/aar/*/*.aar; do
	dir=${aar%.aar}
	rm -rf "$dir" && unzip -q "$aar" -d "$dir"
	case $aar in target/aar/test/*) classes=target/test-classes ;; *) classes=target/classes ;; esac
	unzip -qo "$dir/classes.jar" -d $classes
	[ $classes = target/classes ] || continue
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
	packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
	-J target/generated-sources/r -F target/resources.ap_
