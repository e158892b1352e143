#!/usr/bin/env bash
# Called by the pom in generate-sources: unpacks the AAR libraries (their classes onto the class
# paths, their resources rewritten for aapt 1) and compiles the app's resources with Debian's aapt
# into R classes and target/resources.ap_, which Robolectric loads.
set -euo pipefail
target=$1
framework=$2
pkg=com.cyreria.athan_salaat
aar=$target/aar

if [ ! -f "$aar/.done" ]; then
  rm -rf "$aar" && mkdir -p "$aar" "$target/classes" "$target/aar-test-classes"
  for scope in main test; do
    classes=$target/classes
    [ $scope = test ] && classes=$target/aar-test-classes
    for f in "$target"/aars/$scope/*.aar; do
      [ -e "$f" ] || continue
      d=$aar/$(basename "$f" .aar)
      unzip -qo "$f" -d "$d"
      for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
      done
      [ $scope = test ] && rm -rf "$d/res"
    done
  done
  # aapt 1 reads neither aapt2's short id items, nor formats on android: attributes, nor @id/ refs
  find "$aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  find "$aar" -path '*/res/*' -not -path '*/res/values*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  touch "$aar/.done"
fi

args=(-S src/main/res)
extra=()
for d in "$aar"/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# assets: src/main/assets plus the bundled database (AppConstants.databaseName) built from build/database.sql
rm -rf "$target/assets" && mkdir -p "$target/assets"
[ -d src/main/assets ] && cp -r src/main/assets/. "$target/assets"
sqlite3 "$target/assets/db_dac_xxx1_latest.db" < build/database.sql
assets=(-A "$target/assets")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -I "$framework" \
  "${args[@]}" "${assets[@]}" -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" -F "$target/resources.ap_"
