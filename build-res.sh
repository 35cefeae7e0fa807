#!/usr/bin/env bash
# Unpacks the AAR libraries onto the class path and runs aapt: R classes and the resource
# package that Robolectric reads (through com/android/tools/test_config.properties).
set -euo pipefail
T=target
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

explode() { # $1 = aar file, $2 = class folder
  local name dir
  name=$(basename "$1" .aar); dir="$T/aars/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; fi
    done
  fi
}
for aar in "$T"/aar-files/main/*.aar; do explode "$aar" "$T/classes"; done
for aar in "$T"/aar-files/test/*.aar; do explode "$aar" "$T/test-classes"; done

# The two bundled databases are built from their SQL into a generated res folder (raw/wr.db, raw/appusr.db).
mkdir -p "$T/generated-res/raw"
for sql in src/main/sql/*.sql; do
  db="$T/generated-res/raw/$(basename "$sql" .sql).db"
  if [ ! -f "$db" ] || [ "$sql" -nt "$db" ]; then rm -f "$db"; sqlite3 "$db" < "$sql"; fi
done

# The app's res first; then each library's res, except androidx (its twins come from support 28).
res=(-S src/main/res -S "$T/generated-res")
for dir in "$T"/aars/*/; do
  case "$dir" in */androidx.*) continue ;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
# Only the library R classes that library bytecode reads.
packages=$(for jar in "$T"/aars/*/classes.jar; do unzip -p "$jar" '*.class' 2>/dev/null || true; done \
  | grep -aoE '(android|androidx|com|uk|butterknife)/[a-zA-Z0-9_/]*/R\$[a-z]+' \
  | sed -E 's#/R\$[a-z]+$##; s#/#.#g' | sort -u | grep -v '^gov\.' | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$packages" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=gov.ralvonia.stepoutmacau
PROPS
