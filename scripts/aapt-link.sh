#!/usr/bin/env bash
# Links a module's res/ with the res/ of the AARs its pom lists (between "AARs: begin" and "AARs: end")
# through Debian's aapt, writing R.java for the app and every library package, the resources apk,
# and the config through which Robolectric finds them.
# Usage (from the module's folder): aapt-link.sh <local repository> <framework-res.apk> <build dir> [extra R packages, a:b]
set -euo pipefail
repo=$1; framework=$2; target=$3; extra=${4:-}
out=$target/aapt
rm -rf "$out" "$target/generated-sources/r"
mkdir -p "$out" "$target/generated-sources/r" "$target/generated-test-resources/robolectric/com/android/tools"
res_dirs=(-S src/main/res)
packages=$extra
for e in $(sed -n '/AARs: begin/,/AARs: end/p' pom.xml | grep -o '<groupId>[^<]*</groupId><artifactId>[^<]*</artifactId><version>[^<]*</version>' \
    | sed 's#<groupId>\([^<]*\)</groupId><artifactId>\([^<]*\)</artifactId><version>\([^<]*\)</version>#\1:\2:\3#'); do
  IFS=: read -r g a v <<<"$e"
  aar="$repo/${g//.//}/$a/$v/$a-$v.aar"
  [ -f "$aar" ] || { echo "missing $aar: run scripts/install-aars.sh" >&2; exit 1; }
  d="$out/$g.$a"
  mkdir -p "$d"
  unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
  packages="${packages:+$packages:}$pkg"
  [ -d "$d/res" ] || continue
  # aapt v1 wants <item type="id"/>, no format on android: attrs, and no forward @id references.
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$d/res" -name '*.xml' -not -path '*/values*/*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res_dirs+=(-S "$d/res")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$framework" \
  "${res_dirs[@]}" "${assets[@]}" ${packages:+--extra-packages "$packages"} \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
{
  echo "android_resource_apk=$target/resources.ap_"
  echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  echo "android_custom_package=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -n 1 | cut -d'"' -f2)"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$PWD/src/main/assets"; fi
} > "$target/generated-test-resources/robolectric/com/android/tools/test_config.properties"
