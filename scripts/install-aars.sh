#!/usr/bin/env bash
# Puts each AAR that a module's pom lists (between "AARs: begin" and "AARs: end") on Maven's class path:
# resolves the .aar into the local repository and writes its classes.jar beside it as <a>-<v>.jar.
# Usage: scripts/install-aars.sh [extra mvn options, e.g. -Dmaven.repo.local=...]
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
repo=$(mvn -B -q "$@" help:evaluate -Dexpression=settings.localRepository -DforceStdout -Dstyle.color=never -f "$root/scripts/aar-pom.xml" 2>/dev/null | sed 's/\x1b\[[0-9;]*m//g' | tail -n 1)
[ -d "$repo" ] || mkdir -p "$repo"
entries=$(for pom in "$root"/*/pom.xml; do
  sed -n '/AARs: begin/,/AARs: end/p' "$pom" | grep -o '<groupId>[^<]*</groupId><artifactId>[^<]*</artifactId><version>[^<]*</version>' || true
done | sed 's#<groupId>\([^<]*\)</groupId><artifactId>\([^<]*\)</artifactId><version>\([^<]*\)</version>#\1:\2:\3#' | sort -u)
missing=()
for e in $entries; do
  IFS=: read -r g a v <<<"$e"
  d="$repo/${g//.//}/$a/$v"
  [ -f "$d/$a-$v.jar" ] && [ -f "$d/$a-$v.aar" ] || missing+=("$e")
done
if [ ${#missing[@]} -gt 0 ]; then
  tmp=$(mktemp -d)
  {
    echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>tmp</groupId><artifactId>aars</artifactId><version>1</version><dependencies>'
    for e in "${missing[@]}"; do
      IFS=: read -r g a v <<<"$e"
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo '</dependencies></project>'
  } > "$tmp/pom.xml"
  mvn -B -q "$@" -f "$tmp/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.6.1:resolve
  for e in "${missing[@]}"; do
    IFS=: read -r g a v <<<"$e"
    d="$repo/${g//.//}/$a/$v"
    unzip -p "$d/$a-$v.aar" classes.jar > "$d/$a-$v.jar"
  done
  rm -rf "$tmp"
fi
echo "AARs on the class path: $(echo "$entries" | wc -w)"
