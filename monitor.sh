#!/usr/bin/env bash
# Builds the Monitor plug-in, assembles an Eclipse 3.3 runtime under target/runtime from the Maven
# Central jars, and starts it.
#   ./monitor.sh start [-data WORKSPACE]   opens the workbench (the example application) on $DISPLAY
#   ./monitor.sh test                      builds and runs every test, the workbench ones on a new workspace
set -eo pipefail
cd "$(dirname "$0")"
mode=${1:-start}
ws=target/workspace
[ "$2" = "-data" ] && ws=$3
runtime=target/runtime
plugins=$runtime/plugins

if [ "$mode" = test ]; then mvn -B package; else mvn -B -q package -DskipTests; fi

# A manifest header's value, with the continuation lines joined.
header() {
	unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | awk -v h="$2" '
		/^ / { if (on) v = v substr($0, 2); next } { on = 0 }
		index($0, h ": ") == 1 { v = substr($0, length(h) + 3); on = 1 }
		END { sub(/;.*/, "", v); print v }'
}

rm -rf "$runtime"
mkdir -p "$plugins" "$runtime/configuration"
bundles=
for jar in target/dependency/*.jar; do
	name=$(header "$jar" Bundle-SymbolicName)
	case "$name" in
	"") continue ;; # junit and hamcrest go into the test fragment, icu4j is wrapped below
	org.eclipse.equinox.common) start=@2:start ;;
	org.eclipse.core.runtime) start=@start ;;
	*) start= ;;
	esac
	file=${name}_$(header "$jar" Bundle-Version).jar
	cp "$jar" "$plugins/$file"
	[ "$name" = org.eclipse.osgi ] && osgi=$plugins/$file || bundles="$bundles,reference:file:$file$start"
done

# icu4j has no OSGi manifest, but the workbench imports com.ibm.icu.text: wrap it as bundle com.ibm.icu.
icu=$plugins/com.ibm.icu_3.6.1
mkdir -p "$icu/META-INF"
cp target/dependency/*icu4j-3.6.1.jar "$icu/icu4j.jar"
exports=$(unzip -Z1 "$icu/icu4j.jar" | grep '\.class$' | sed 's|/[^/]*$||' | sort -u | tr / . | paste -sd, -)
{ printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: com.ibm.icu\nBundle-Version: 3.6.1\nBundle-ClassPath: icu4j.jar\n'
echo "Export-Package: $exports" | fold -w 70 | sed '2,$s/^/ /'; } > "$icu/META-INF/MANIFEST.MF"

# Monitor is a folder holding monitor.jar, so that ServerLauncher finds its classes for the server's JVM.
monitor=$plugins/Monitor_1.0.0
mkdir -p "$monitor"
cp -r META-INF plugin.xml icons target/monitor.jar "$monitor/"

example=$plugins/pelmeVio.example_1.0.0
mkdir -p "$example"
cp -r example/META-INF example/plugin.xml "$example/"
javac -nowarn --release 8 -cp "target/dependency/*" -d "$example" example/src/pelmeVio/example/*.java
bundles="$bundles,reference:file:com.ibm.icu_3.6.1,reference:file:Monitor_1.0.0,reference:file:pelmeVio.example_1.0.0"

application=pelmeVio.example.application
if [ "$mode" = test ]; then
	# The tests are a fragment of Monitor, so they reach its package-visible members.
	tests=$plugins/MonitorTests_1.0.0
	cp -r target/test-classes "$tests"
	cp target/dependency/*junit-4.13.2.jar target/dependency/*hamcrest-core-1.3.jar "$tests/"
	bundles="$bundles,reference:file:MonitorTests_1.0.0"
	application=Monitor.tests
	ws=target/test-workspace
	rm -rf "$ws"
fi

# Equinox 3.3 does not know Java 17: hand it the JavaSE-1.6 profile, which also boot-delegates javax.*.
unzip -p "$osgi" JavaSE-1.6.profile > "$runtime/configuration/java.profile"
cat > "$runtime/configuration/config.ini" <<EOF
osgi.bundles=${bundles#,}
osgi.bundles.defaultStartLevel=4
eclipse.application=$application
osgi.ws=gtk
osgi.os=linux
osgi.arch=x86_64
osgi.java.profile=file:$PWD/$runtime/configuration/java.profile
EOF

# JDT 3.3 finds no default VM on Java 17 (no rt.jar): describe the running JDK to it once per workspace.
info=$ws/.metadata/.plugins/org.eclipse.jdt.launching/libraryInfos.xml
if [ ! -f "$info" ]; then
	mkdir -p "$(dirname "$info")"
	props=$(java -XshowSettings:properties -version 2>&1)
	home=$(echo "$props" | sed -n 's/^ *java.home = //p')
	version=$(echo "$props" | sed -n 's/^ *java.version = //p')
	echo "<libraryInfos><libraryInfo home=\"$home\" version=\"$version\"><bootpath><entry path=\"$home/lib/jrt-fs.jar\"/></bootpath></libraryInfo></libraryInfos>" > "$info"
fi

java -cp "$osgi:$example" pelmeVio.example.Launcher -configuration "$runtime/configuration" -data "$ws" -consoleLog 2>&1 | tee target/eclipse.log
[ "$mode" != test ] || grep -Eq '^[0-9]+ passed, 0 failed$' target/eclipse.log
