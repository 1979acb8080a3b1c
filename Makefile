CP = target:/usr/share/java/netty-buffer.jar:/usr/share/java/netty-common.jar

test:
	javac -encoding UTF-8 -d target -cp $(CP) $(shell find src stubs -name '*.java')
	java -ea -cp $(CP) com.example.trafficcontrol.network.ModPacketHandlerTest

start: test
	jshell --class-path $(CP)
