#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here. For every AAR that Maven resolved
# (target/aars.txt, written by maven-dependency-plugin): its classes go to target/classes and its
# res/ into aapt's overlay list. Debian's aapt then links src/main/res with the libraries' resources
# against the framework (argument 1), writes the app's R class, and the resource APK that Robolectric
# loads (named in com/android/tools/test_config.properties). Each library gets an R class of its own,
# its symbols (R.txt) with the app's ids.
set -euo pipefail
framework=$1
t=target
gen=$t/generated-sources/r
rm -rf $t/aar $gen
mkdir -p $t/aar $gen $t/classes $t/test-classes/com/android/tools $t/assets
res=(-S src/main/res)
libs=()
IFS=: read -ra aars < <(cat $t/aars.txt; echo)
for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    d=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt 1 knows neither resources newer than API 29 nor some newer spellings (BUILD-NOTES.md).
        find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
        find "$d/res" -name '*.xml' -exec sed -i -E \
            -e 's/<id name=("[^"]*") *\/>/<item type="id" name=\1\/>/g' \
            -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' \
            -e 's/"@id\//"@+id\//g' {} +
        res+=(-S "$d/res")
    fi
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)
    # androidx.cardview keeps the R class of the first commit (src/main/java/androidx/cardview).
    if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ]; then libs+=("$pkg:$d/R.txt"); fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
    -J $gen -F $t/resources.ap_ --output-text-symbols $t

for lib in "${libs[@]}"; do
    pkg=${lib%%:*}
    out=$gen/${pkg//.//}/R.java
    [ -f "$out" ] && continue
    mkdir -p "$(dirname "$out")"
    awk -v pkg="$pkg" '
        FNR == NR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); id[$2 " " $3] = v; next }
        ($2 " " $3) in id { body[$2] = body[$2] "        public static final " $1 " " $3 " = " id[$2 " " $3] ";\n" }
        END {
            print "package " pkg ";\n\npublic final class R {"
            for (type in body) printf "    public static final class %s {\n%s    }\n", type, body[type]
            print "}"
        }' $t/R.txt "${lib#*:}" > "$out"
done

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/$t/assets
android_custom_package=app.prisarix.crelcom
PROPS
