# Sourced by test.sh and start.sh: the settings that point the service at this machine's
# stand-ins, on ports 8091, 8099 and 8092 plus $OFFSET.
OFFSET=${OFFSET:-0}
SETTINGS="-Dweixin.api.url=http://127.0.0.1:$((8091 + OFFSET))
 -Ddispatch.url=http://127.0.0.1:$((8099 + OFFSET))/rescueCompanyDispatchServlet.do
 -Dmap.geocoder.url=http://127.0.0.1:$((8092 + OFFSET))/geocoder/v2/"
