#!/usr/bin/env bash
# Starts the stand-in application server (standin.VxmlServer) on the application files given,
# paths relative to the project root: stubs/vxmlserver.sh stubs/SampleApp.xml
# The code reads its configuration at CVP_HOME + "\VXMLServer\Tomcat\webapps\CVP\" + name, so
# config/*.xml is copied under those names into target/cvp/, and CVP_HOME is that folder's URL.
set -e
cd "$(dirname "$0")/.."
mvn -B -q compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
mkdir -p target/cvp
for f in config/*.xml; do
	cp "$f" "target/cvp/\\VXMLServer\\Tomcat\\webapps\\CVP\\$(basename "$f")"
done
export CVP_HOME="file://$PWD/target/cvp/"
exec java -cp "target/classes:$(cat target/classpath.txt)" standin.VxmlServer "$@"
