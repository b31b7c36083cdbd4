#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar onto the class path,
# generates R for the app's packages and each AAR's with aapt, and writes Robolectric's test config.
set -e
cd "$(dirname "$0")"
T=target
APP_PACKAGES="com.jalrodex.im:com.jalrodex.bmall:com.jalrodex.login:com.jalrodex.setting:com.jalrodex.share2:com.jalrodex.rent.order.confirm:com.jalrodex.mall.cart:com.jalrodex.mall.comment:com.jalrodex.mall.consignee:com.jalrodex.mall.item:com.jalrodex.mall.order.detail:com.jalrodex.mall.order.list:com.jalrodex.mall.order.refund:com.jalrodex.mall.shop:com.jalrodex.mall.wall:com.jalrodex.common"
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res_args=() ; packages=$APP_PACKAGES
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$aar" -d "$d"; fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' > /dev/null
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages="$packages:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$packages" -F $T/resources.ap_
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$app
PROPS
