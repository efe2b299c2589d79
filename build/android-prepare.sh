#!/usr/bin/env bash
# Runs inside `mvn generate-sources` (exec-maven-plugin). Args:
#   1 project basedir   2 build dir (target)   3 AAR files, ':'-separated, in Maven classpath order
#   4 framework-res.apk 5 aapt executable 6 more R packages, ':'-separated (R classes the code imports)
# Does: unpack each AAR to target/aars/<name>/, copy its classes.jar (+ libs/*.jar) classes into
# target/classes (so javac and surefire see them with no extra classpath config), then runs aapt
# once for the app + all AAR res dirs -> target/generated-sources/aapt/**/R.java + target/resources.ap_
set -euo pipefail
basedir=$1; target=$2; aar_files=$3; fwres=$4; aapt=$5; aliases=${6:-}

manifest=$basedir/src/main/AndroidManifest.xml
app_res=$basedir/src/main/res
assets=$basedir/src/main/assets
aars=$target/aars
classes=$target/classes
gen=$target/generated-sources/aapt
apk=$target/resources.ap_
mkdir -p "$aars" "$classes" "$gen"

# target/classes may have been wiped without target/aars: then re-extract everything
[ -e "$classes/.aar-classes" ] || rm -f "$aars"/*/.unpacked

res_args=(); packages=()
IFS=: read -ra packages <<< "$aliases"
IFS=: read -ra aar_list <<< "$aar_files"
for aar in "${aar_list[@]}"; do
  [ -n "$aar" ] || continue
  dir=$aars/$(basename "$aar" .aar)
  if [ ! -e "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      entries=$(unzip -Z1 "$jar" 2>/dev/null) || continue   # an empty classes.jar (bugly keeps its classes in libs/)
      if grep -q '^META-INF/' <<< "$entries"; then unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
      else unzip -q -o "$jar" -d "$classes"; fi
      # keep ServiceLoader registrations (append, several jars may register the same service)
      if grep -q '^META-INF/services/.' <<< "$entries"; then
        mkdir -p "$classes/META-INF/services"
        for svc in $(grep '^META-INF/services/.' <<< "$entries"); do
          unzip -p "$jar" "$svc" >> "$classes/$svc"; echo >> "$classes/$svc"
        done
      fi
    done
    # aapt v1 does not know the aapt2 shorthand <id name="x"/> used by newer AARs, nor a format
    # given again for an android: attribute
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id([[:space:]]+name="[^"]*")[[:space:]]*/>#<item type="id"\1/>#g' \
        -e 's#<id([[:space:]]+name="[^"]*")[[:space:]]*>#<item type="id"\1>#g; s#</id>#</item>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      # nor a reference to an id that the same layout declares further down
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
    fi
    touch "$dir/.unpacked"
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  # AGP generates an R class for every library whose R.txt is non-empty
  if [ -s "$dir/R.txt" ]; then
    pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
touch "$classes/.aar-classes"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
cmd=("$aapt" package -f -m --auto-add-overlay
     -M "$manifest" -S "$app_res" "${res_args[@]}"
     -I "$fwres" -J "$gen" -F "$apk")
[ -d "$assets" ] && cmd+=(-A "$assets")
[ -n "$extra" ] && cmd+=(--extra-packages "$extra")

# skip aapt when nothing changed (keeps R.java timestamps, so javac does not recompile everything)
inputs=("$manifest" "$app_res"); [ -d "$assets" ] && inputs+=("$assets")
printf '%q ' "${cmd[@]}" > "$target/aapt.cmd.new"
if [ -f "$apk" ] && cmp -s "$target/aapt.cmd.new" "$target/aapt.cmd" \
   && [ -z "$(find "${inputs[@]}" -newer "$apk" -print -quit)" ]; then
  echo "aapt: up to date"; rm -f "$target/aapt.cmd.new"; exit 0
fi
rm -rf "$gen" && mkdir -p "$gen"
echo "aapt: app res + $(( ${#res_args[@]} / 2 )) AAR res dirs; extra packages: $extra"
"${cmd[@]}"
mv "$target/aapt.cmd.new" "$target/aapt.cmd"
