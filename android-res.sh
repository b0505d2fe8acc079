#!/bin/bash
# Helper for the Maven build (called from maven-antrun-plugin).
#   android-res.sh classes <build-dir>            unzip each target/aar-files/*.aar's classes.jar (+libs/*.jar) into target/classes
#   android-res.sh test-classes <build-dir>       same for target/test-aar-files -> target/test-classes
#   android-res.sh aapt <basedir> <build-dir>     unpack AAR res, run aapt v1 once: R.java (-J) + resources.ap_ (-F)
set -euo pipefail
MODE=$1
unpack() { # <aar-file-dir> <dest-dir>
  rm -rf "$2"; mkdir -p "$2"; shopt -s nullglob
  for f in "$1"/*.aar; do d=$2/$(basename "$f" .aar); mkdir -p "$d"; unzip -q -o "$f" -d "$d"; done
}
classes() { # <unpacked-aars> <class-dir>
  mkdir -p "$2"; shopt -s nullglob
  # Caldroid and ViewPagerIndicator are built for the old support library: relocate them to AndroidX
  for d in "$1"/caldroid-* "$1"/library-2.4.3; do
    [ -f "$d/classes.jar" ] || continue
    java -cp "$(dirname "$1")/jarjar/*" org.pantsbuild.jarjar.Main process "$(dirname "$0")/jarjar-rules.txt" \
      "$d/classes.jar" "$d/classes-androidx.jar" && mv "$d/classes-androidx.jar" "$d/classes.jar"
  done
  for j in "$1"/*/classes.jar "$1"/*/libs/*.jar; do unzip -q -o "$j" -d "$2"; done
}
fixup() { # rewrite aapt2-only resource syntax into what aapt v1 + API-29 framework-res accept (in place)
  local r
  for r in "$@"; do
    [ -d "$r" ] || continue
    # values-v31 etc. reference @android:color/system_* (API 31): cannot link against API 29
    find "$r" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
    find "$r" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]+)"[[:space:]]*></id>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
    # core >= 1.7 declares android:lStar (API 31); keep the R field name ColorStateListItem_android_lStar
    # that core's code reads, via a local attr android_lStar
    find "$r" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g'
    # forward references to ids declared later in a layout: aapt2 takes @id/x, aapt v1 needs @+id/x
    find "$r" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#="@id/#="@+id/#g'
  done
  # material >= 1.7 uses aapt2 <macro>s: inline them
  python3 "$(dirname "$0")/inline-macros.py" "$@"
}
case "$MODE" in
  classes)      T=$2; unpack "$T/aar-files" "$T/aars"; classes "$T/aars" "$T/classes" ;;
  test-classes) T=$2; unpack "$T/test-aar-files" "$T/test-aars"; classes "$T/test-aars" "$T/test-classes" ;;
  aapt)
    B=$2; T=$3
    AAPT=${AAPT:-aapt}
    FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
    unpack "$T/aar-files" "$T/aars"
    fixup "$T"/aars/*/res
    S=(-S "$B/src/main/res")          # leftmost -S wins on duplicate resources: app first
    PKGS=()
    for d in "$T"/aars/*/; do
      [ -d "$d/res" ] && S+=(-S "${d%/}/res")
      # an R class only for libraries whose code uses R (non-empty R.txt)
      [ -s "$d/R.txt" ] && PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    done
    PKGS+=(pl.obsalix.rodo pl.zenteno.android.aboutUs)   # the project's own extra R packages
    EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
    rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
    A=(); [ -d "$B/src/main/assets" ] && A=(-A "$B/src/main/assets")
    set -x
    "$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
      -M "$B/src/main/AndroidManifest.xml" "${S[@]}" "${A[@]}" \
      -I "$FW" --extra-packages "$EXTRA" \
      -J "$T/generated-sources/r" -F "$T/resources.ap_" ;;
  *) echo "unknown mode $MODE" >&2; exit 2 ;;
esac
