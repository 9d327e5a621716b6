#!/usr/bin/env bash
# Unpacks each AAR in <target>/aars into <target>/aar/<name> and merges its classes.jar and
# libs/*.jar into <target>/classes.
set -euo pipefail
target=$1 jar=$2
rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes"
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  (cd "$dir" && "$jar" xf "$aar")
  for classes in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$classes" ] && (cd "$target/classes" && "$jar" xf "$classes")
  done
done
rm -f "$target/classes/META-INF/MANIFEST.MF"
