#!/usr/bin/env bash
# Unpacks the AAR dependencies, makes R with Debian's aapt, loads the synthetics compiler plugin
# and points Robolectric at the app. Run by Maven in generate-sources: prepare.sh BASEDIR BUILDDIR
set -euo pipefail
base=$1 out=$2
aars=$out/aars classes=$out/classes test_classes=$out/test-classes
mkdir -p "$aars" "$classes" "$test_classes/com/android/tools" "$out/generated-sources/r"

unpack() { # unpack <classpath file> <classes dir>
  tr ":" "\n" <"$1" | while read -r aar || [[ -n $aar ]]; do
    [[ $aar == *.aar ]] || continue
    dir=$aars/$(basename "$aar" .aar)
    if [[ ! -d $dir ]]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      # aapt v1 does not read the aapt2 shorthand <id name="x"/>.
      [[ -d $dir/res ]] && { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g'
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [[ -f $jar ]] && unzip -qo "$jar" -d "$2"
    done
    rm -f "$2/META-INF/MANIFEST.MF" "$2/module-info.class" "$2"/META-INF/versions/*/module-info.class
    echo "$dir"
  done
}
unpack "$out/aar-runtime.txt" "$classes" >"$out/aar-dirs.txt"
# The test class path lists the runtime AARs too: only the test-only ones go to test-classes.
tr ':' '\n' <"$out/aar-test.txt" | grep -vxFf <(tr ':' '\n' <"$out/aar-runtime.txt") | paste -sd: >"$out/aar-test-only.txt" || true
unpack "$out/aar-test-only.txt" "$test_classes" >/dev/null

manifest=$base/src/main/AndroidManifest.xml
res_args=(-S "$base/src/main/res") packages=com.seldevo.invoice
while read -r dir; do
  [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [[ -n $pkg ]] && packages+=":$pkg"
done <"$out/aar-dirs.txt"
aapt package -f -m --auto-add-overlay -M "$manifest" -I /usr/share/android-framework-res/framework-res.apk \
  "${res_args[@]}" -A "$base/src/main/assets" -J "$out/generated-sources/r" \
  --extra-packages "$packages" -F "$out/resources.ap_"

plugin=$out/tools/kotlin-android-extensions-unshaded.jar
if [[ ! -f $plugin ]]; then
  java -cp "$(ls "$out"/tools/asm*.jar | tr '\n' ':')" "$base/scripts/Unshade.java" \
    "$out/tools/kotlin-android-extensions.jar" "$plugin"
fi

cat >"$test_classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=invoice.invoicemaker.invoicegenerator.receiptmaker
PROPS
