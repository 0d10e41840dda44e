#!/bin/bash
# Starts the stand-in server alone, on 127.0.0.1:80, 443, 6600 and 70.
set -e
cd "$(dirname "$0")/../.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/server-cp.txt
exec java -cp "target/test-classes:$(cat target/server-cp.txt)" stubserver.StubServer
