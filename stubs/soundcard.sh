#!/usr/bin/env bash
# Sound-card stand-in (a device, not rebuilt): starts PulseAudio from Debian's packages with two
# null sinks. "speaker" is the default output; record its monitor (parec -d speaker.monitor) to
# hear what was played. "mic" has its monitor as the default input and is fed in real time with a
# 440 Hz tone, or with the raw file given (s16be, 8000 Hz, mono), over and over. ALSA's "default"
# device reaches PulseAudio (Debian's /etc/alsa/conf.d/99-pulse.conf), and Java Sound finds it.
#   bash stubs/soundcard.sh start [RAWFILE]   starts it, prints the process ids
#   bash stubs/soundcard.sh stop              stops the processes it started, by their ids
set -u
dir=${SOUNDCARD_DIR:-/tmp/soundcard-stub}
mkdir -p "$dir"

stop() {
	for f in "$dir"/feeder.pid "$dir"/pulseaudio.pid; do
		[ -f "$f" ] && { pkill -P "$(cat "$f")" 2>/dev/null; kill "$(cat "$f")" 2>/dev/null; }
		rm -f "$f"
	done
	return 0
}

case "${1:-start}" in
stop) stop; exit 0 ;;
start) ;;
*) echo "usage: $0 start [RAWFILE] | stop"; exit 2 ;;
esac

stop
pulseaudio -n --daemonize=no --exit-idle-time=-1 --disallow-exit --system=no \
	-L module-native-protocol-unix \
	-L "module-null-sink sink_name=speaker" \
	-L "module-null-sink sink_name=mic" \
	-L module-always-sink >"$dir/pulseaudio.log" 2>&1 &
echo $! >"$dir/pulseaudio.pid"
for i in $(seq 50); do pactl info >/dev/null 2>&1 && break; sleep 0.1; done
pactl info >/dev/null 2>&1 || { echo "soundcard: PulseAudio did not start"; cat "$dir/pulseaudio.log"; exit 1; }
pactl set-default-sink speaker
pactl set-default-source mic.monitor

raw=${2:-}
if [ -z "$raw" ]; then
	raw="$dir/tone440.raw"
	# one second of a 440 Hz tone, s16be at 8000 Hz
	[ -f "$raw" ] || perl -e 'print pack("s>*", map { int(8000 * sin(2 * 3.14159265358979 * 440 * $_ / 8000)) } 0 .. 7999)' >"$raw"
fi
# one stream that never ends, so that the input never pauses
( while :; do cat "$raw"; done | pacat --playback -d mic --format=s16be --rate=8000 --channels=1 --latency-msec=50 ) \
	>/dev/null 2>&1 &
echo $! >"$dir/feeder.pid"
echo "soundcard: pulseaudio $(cat "$dir/pulseaudio.pid"), feeder $(cat "$dir/feeder.pid")"
