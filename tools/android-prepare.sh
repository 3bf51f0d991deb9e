#!/usr/bin/env bash
# Run by the pom (maven-antrun, generate-sources) from the project root: android-prepare.sh <target dir>
# 1. unzips every AAR that maven-dependency-plugin copied to <target>/aars/{main,test}:
#    its classes.jar and libs/*.jar go to <target>/classes (test AARs: <target>/test-classes);
# 2. runs aapt over src/main/res and the AARs' res folders (none of com.android.support's:
#    aapt1 cannot merge their attrs with AndroidX's, which carry the same names), writing
#    R.java for the app's package and for every AAR package whose classes use <pkg>/R$
#    to <target>/generated-sources/r,
#    and the compiled resources to <target>/resources.ap_ (Robolectric reads it).
set -euo pipefail
export LC_ALL=C

target=${1:-target}
manifest=src/main/AndroidManifest.xml
framework=/usr/share/android-framework-res/framework-res.apk
exploded=$target/aars/exploded
rdir=$target/generated-sources/r

for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "android-prepare: $tool missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "android-prepare: $framework missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$exploded" "$rdir"
mkdir -p "$exploded" "$rdir" "$target/classes" "$target/test-classes"

res_args=()     # -S for each AAR res folder
packages=()     # each main AAR's package
refs=$exploded/r-refs.txt
: > "$refs"

# unpack <scope> <classes dir>
unpack() {
  local scope=$1 dest=$2 aar rel dir pkg jar overwrite
  [ -d "$target/aars/$scope" ] || return 0
  while IFS= read -r aar; do
    rel=${aar#"$target/aars/$scope/"}
    dir=$exploded/$scope/${rel%.aar}
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # support-compat 27 repeats 10 classes of androidx.core (android.support.v4.os.ResultReceiver,
    # two AIDL interfaces): AndroidX's copy (unpacked first, by sort order) is kept
    overwrite=-o
    [[ "$rel" == com/android/support/* ]] && overwrite=-n
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q "$overwrite" "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF'
      [ "$scope" = main ] && { unzip -p "$jar" '*.class' 2>/dev/null | grep -aoE '[A-Za-z0-9_/]+/R\$' >> "$refs" || true; }
    done
    [ "$scope" = main ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [[ "$rel" != com/android/support/* ]]; then
      res_args+=(-S "$dir/res")
    fi
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n1 | cut -d'"' -f2 || true)
    if [ -n "$pkg" ]; then packages+=("$pkg"); fi
  done < <(find "$target/aars/$scope" -name '*.aar' | sort)
}
unpack main "$target/classes"
unpack test "$target/test-classes"

app_pkg=$(grep -o 'package="[^"]*"' "$manifest" | head -n1 | cut -d'"' -f2)
extra=()
sort -u -o "$refs" "$refs"
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$pkg" = "$app_pkg" ] && continue
  grep -qF "${pkg//.//}/R\$" "$refs" && extra+=("$pkg")
done

app_args=()
[ -d src/main/res ] && app_args+=(-S src/main/res)
[ -d src/main/assets ] && app_args+=(-A src/main/assets)

echo "android-prepare: aapt with ${#res_args[@]} AAR res args, R for $app_pkg and: ${extra[*]}"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" "${app_args[@]}" "${res_args[@]}" \
  -I "$framework" -J "$rdir" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -F "$target/resources.ap_"
