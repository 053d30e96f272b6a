package com.torronix.stubs.distribution;

import com.torronix.enterprise.testdistribution.broker.protocol.assignment.message.FileRequest;
import com.torronix.enterprise.testdistribution.broker.protocol.message.client.ProvisioningEstimate;
import com.torronix.enterprise.testdistribution.broker.protocol.message.client.SubscribeMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.client.UnsubscribeMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.model.BuildRequirement;
import com.torronix.enterprise.testdistribution.broker.protocol.model.CapabilityMatching;
import com.torronix.enterprise.testdistribution.broker.protocol.rejection.UserRejection;
import com.torronix.enterprise.testdistribution.broker.protocol.shared.id.SubscriptionId;
import com.torronix.enterprise.testdistribution.common.channel.ChannelCodec;
import com.torronix.enterprise.testdistribution.common.channel.ChannelId;
import com.torronix.enterprise.testdistribution.common.channel.ContentHash;
import com.torronix.enterprise.testdistribution.common.channel.MessageProtocol;
import com.torronix.enterprise.testdistribution.common.channel.ProtocolVersion;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Input;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;
import com.torronix.scan.plugin.internal.dep.io.netty.bootstrap.ServerBootstrap;
import com.torronix.scan.plugin.internal.dep.io.netty.buffer.ByteBufUtil;
import com.torronix.scan.plugin.internal.dep.io.netty.buffer.Unpooled;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.Channel;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelHandlerContext;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelInitializer;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.EventLoopGroup;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.SimpleChannelInboundHandler;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.nio.NioEventLoopGroup;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.socket.SocketChannel;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.socket.nio.NioServerSocketChannel;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.DefaultFullHttpResponse;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.FullHttpRequest;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.FullHttpResponse;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpHeaderNames;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpMethod;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpObjectAggregator;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpResponseStatus;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpServerCodec;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpVersion;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.WebSocketServerProtocolConfig;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Stands in for the test distribution broker, which hands a build's test tasks the agents of its
 * pool, on localhost only. Builds connect with a WebSocket at {@code /distribution-broker/connect}
 * and speak the channel protocol of the plugin: the broker answers a subscription on channel 0 with
 * an estimate of the agents that meet its requirements (or a rejection when none does), asks for
 * the subscription's input files, which builds upload with {@code PUT /distribution-broker/files/
 * <algorithm>/<hash>} and which it keeps when token, digest and hash match, and then assigns free
 * agents, each on a channel of its own (see {@link AgentStandIn}). When started with an access key,
 * a build without it is rejected.
 * <p>
 * Usage: {@code DistributionBrokerStandIn <storage dir> [port] [--access-key=<key>] [<agent
 * capabilities>...]}, where each agent is given as its capabilities joined by commas, such as
 * {@code os=linux,jdk=17}; without any, two agents with the capabilities of this machine.
 */
public final class DistributionBrokerStandIn implements AutoCloseable {

    static final MessageProtocol<Object> PROTOCOL = MessageProtocol.create();
    private static final ChannelCodec CHANNELS = ChannelCodec.forVersion(ProtocolVersion.V2);
    private static final ChannelId BROKER_CHANNEL = ChannelId.of(0);
    private static final String PATH = "/distribution-broker/connect";
    private static final String FILES = "/distribution-broker/files/";

    private final EventLoopGroup loop = new NioEventLoopGroup(2);
    private final Channel server;
    private final Path storage;
    private final String accessKey;
    private final List<AgentStandIn> agents = new ArrayList<>();
    private final Map<String, ContentHash> uploadTokens = new ConcurrentHashMap<>();
    private final List<Subscription> waiting = new ArrayList<>();

    public DistributionBrokerStandIn(Path storage, int port, String accessKey, List<String> agentCapabilities) throws IOException, InterruptedException {
        this.storage = Files.createDirectories(storage);
        this.accessKey = accessKey;
        for (String capabilities : agentCapabilities) {
            agents.add(new AgentStandIn("agent-" + (agents.size() + 1), capabilities, this));
        }
        this.server = new ServerBootstrap().group(loop).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel channel) {
                channel.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(Integer.MAX_VALUE), new HttpHandler(),
                    new WebSocketServerProtocolHandler(WebSocketServerProtocolConfig.newBuilder().websocketPath(PATH).subprotocols("test-distribution-v2")
                        .maxFramePayloadLength(Integer.MAX_VALUE).build()),
                    new Connection());
            }
        }).bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)).sync().channel();
    }

    public static void main(String[] args) throws Exception {
        List<String> options = new ArrayList<>(Arrays.asList(args));
        String key = options.stream().filter(option -> option.startsWith("--access-key=")).map(option -> option.substring("--access-key=".length())).findFirst().orElse(null);
        options.removeIf(option -> option.startsWith("--access-key="));
        int port = options.size() > 1 ? Integer.parseInt(options.get(1)) : 0;
        List<String> agents = options.size() > 2 ? options.subList(2, options.size()) : List.of(localCapabilities(), localCapabilities());
        DistributionBrokerStandIn standIn = new DistributionBrokerStandIn(Path.of(options.get(0)), port, key, agents);
        System.out.println("Test distribution broker stand-in listening at " + standIn.url() + " with agents " + agents);
    }

    /**
     * The capabilities of this machine: its operating system and Java version.
     */
    public static String localCapabilities() {
        String os = System.getProperty("os.name").toLowerCase().startsWith("windows") ? "windows" : System.getProperty("os.name").toLowerCase().startsWith("mac") ? "macos" : "linux";
        return "os=" + os + ",jdk=" + Runtime.version().feature();
    }

    public String url() {
        return "http://localhost:" + ((InetSocketAddress) server.localAddress()).getPort();
    }

    Path storage() {
        return storage;
    }

    @Override
    public void close() {
        agents.forEach(AgentStandIn::release);
        server.close().syncUninterruptibly();
        loop.shutdownGracefully().syncUninterruptibly();
    }

    /**
     * Takes the file uploads and, at the broker's path, the request that opens a build's
     * connection, which it refuses without the access key the broker was started with.
     */
    private final class HttpHandler extends SimpleChannelInboundHandler<FullHttpRequest> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) throws Exception {
            if (request.method().equals(HttpMethod.PUT) && request.uri().startsWith(FILES)) {
                upload(ctx, request);
            } else if (accessKey != null && !("Bearer " + accessKey).equals(request.headers().get(HttpHeaderNames.AUTHORIZATION))) {
                byte[] body = new ObjectMapper().writeValueAsBytes(UserRejection.create(request.headers().contains(HttpHeaderNames.AUTHORIZATION)
                    ? UserRejection.UserRejectionReason.KEY_REJECTED : UserRejection.UserRejectionReason.AUTHENTICATION_REQUIRED, "The access key of the build is not valid for this server"));
                respond(ctx, HttpResponseStatus.UNAUTHORIZED, UserRejection.CONTENT_TYPE, body, Map.of());
            } else if (request.uri().equals(PATH)) {
                ctx.fireChannelRead(request.retain());
            } else {
                respond(ctx, HttpResponseStatus.NOT_FOUND, "text/plain", new byte[0], Map.of());
            }
        }

        /**
         * Keeps the upload when its token was issued for its hash, its content digest is what the
         * header declares, and its content has that hash.
         */
        private void upload(ChannelHandlerContext ctx, FullHttpRequest request) throws NoSuchAlgorithmException, IOException {
            String[] segments = request.uri().substring(FILES.length()).split("/");
            ContentHash hash = ContentHash.of(segments[0], segments[1]);
            String authorization = request.headers().get(HttpHeaderNames.AUTHORIZATION, "");
            if (!hash.equals(uploadTokens.get(authorization.replaceFirst("^Bearer ", "")))) {
                respond(ctx, HttpResponseStatus.FORBIDDEN, "text/plain", "No upload of this file was asked for with this token".getBytes(StandardCharsets.UTF_8), Map.of());
                return;
            }
            byte[] content = ByteBufUtil.getBytes(request.content());
            byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(content);
            String actualDigest = "sha-256=:" + Base64.getEncoder().encodeToString(sha256) + ":";
            if (!actualDigest.equals(request.headers().get("Content-Digest"))) {
                respond(ctx, HttpResponseStatus.BAD_REQUEST, "text/plain", "Content digest mismatch".getBytes(StandardCharsets.UTF_8), Map.of("X-Gradle-Enterprise-Actual-Content-Digest", actualDigest));
                return;
            }
            if (!HexFormat.of().formatHex(sha256).equals(hash.value())) {
                respond(ctx, HttpResponseStatus.BAD_REQUEST, "text/plain", "The content does not have the hash it was uploaded as".getBytes(StandardCharsets.UTF_8), Map.of());
                return;
            }
            Files.write(storage.resolve(hash.value()), content);
            respond(ctx, HttpResponseStatus.CREATED, "text/plain", new byte[0], Map.of());
            assignWaiting();
        }

        private void respond(ChannelHandlerContext ctx, HttpResponseStatus status, String contentType, byte[] body, Map<String, String> headers) {
            FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.wrappedBuffer(body));
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, contentType).set(HttpHeaderNames.CONTENT_LENGTH, body.length);
            headers.forEach(response.headers()::set);
            ctx.writeAndFlush(response);
        }
    }

    /**
     * One build's connection: its subscriptions on the broker's channel, and the channels of the
     * agents assigned to it.
     */
    final class Connection extends SimpleChannelInboundHandler<BinaryWebSocketFrame> {

        private final Map<ChannelId, AgentStandIn> agentChannels = new ConcurrentHashMap<>();
        private final Map<SubscriptionId, Subscription> subscriptions = new ConcurrentHashMap<>();
        private final AtomicInteger channelIds = new AtomicInteger();
        private Channel channel;

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            channel = ctx.channel();
            super.channelActive(ctx);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, BinaryWebSocketFrame frame) {
            Input input = new Input(ByteBufUtil.getBytes(frame.content()));
            ChannelId channelId = CHANNELS.readChannelId(input);
            Object message = PROTOCOL.read(input);
            if (channelId.equals(BROKER_CHANNEL)) {
                onBrokerMessage(message);
            } else if (agentChannels.containsKey(channelId)) {
                agentChannels.get(channelId).onMessage(message);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            subscriptions.values().forEach(subscription -> release(subscription, null));
            super.channelInactive(ctx);
        }

        private void onBrokerMessage(Object message) {
            if (message instanceof SubscribeMessage) {
                subscribe((SubscribeMessage) message);
            } else if (message instanceof UnsubscribeMessage) {
                UnsubscribeMessage unsubscribe = (UnsubscribeMessage) message;
                Subscription subscription = subscriptions.get(unsubscribe.getSubscriptionId());
                if (subscription != null) {
                    release(subscription, unsubscribe.getAgentId());
                }
            }
        }

        /**
         * A subscription whose requirements no agent meets is rejected; otherwise the broker asks
         * for the input files it lacks, and assigns agents once it has them all.
         */
        private void subscribe(SubscribeMessage message) {
            Set<BuildRequirement> requirements = message.getRequirements().stream().map(BuildRequirement::parse).collect(Collectors.toSet());
            List<AgentStandIn> compatible = agents.stream().filter(agent -> CapabilityMatching.meets(agent.capabilities(), requirements)).collect(Collectors.toList());
            if (compatible.isEmpty()) {
                send(BROKER_CHANNEL, ProvisioningEstimate.create(message.getSubscriptionId(), 0, "No agent meets the requirements " + message.getRequirements()));
                return;
            }
            Subscription subscription = new Subscription(this, message, compatible);
            subscriptions.put(message.getSubscriptionId(), subscription);
            send(BROKER_CHANNEL, ProvisioningEstimate.create(message.getSubscriptionId(), Math.min(message.getMaxAgents(), compatible.size()), null));
            for (ContentHash hash : message.getInputFiles()) {
                if (!Files.exists(storage.resolve(hash.value()))) {
                    String token = UUID.randomUUID().toString();
                    uploadTokens.put(token, hash);
                    send(BROKER_CHANNEL, FileRequest.create(message.getSubscriptionId(), hash, token));
                }
            }
            synchronized (waiting) {
                waiting.add(subscription);
            }
            assignWaiting();
        }

        private void release(Subscription subscription, UUID agentId) {
            if (agentId == null) {
                subscriptions.remove(subscription.id());
                synchronized (waiting) {
                    waiting.remove(subscription);
                }
            }
            agentChannels.entrySet().removeIf(entry -> {
                boolean released = entry.getValue().isAssignedTo(subscription) && (agentId == null || entry.getValue().id().equals(agentId));
                if (released) {
                    entry.getValue().release();
                }
                return released;
            });
            assignWaiting();
        }

        /**
         * Assigns a free agent on a new channel, with the broker's assignment message.
         */
        boolean assign(Subscription subscription, AgentStandIn agent) {
            ChannelId channelId = ChannelId.of(channelIds.incrementAndGet());
            if (!agent.assign(subscription, channelId)) {
                return false;
            }
            agentChannels.put(channelId, agent);
            send(BROKER_CHANNEL, assignment(subscription.id(), agent, channelId));
            agent.ready();
            return true;
        }

        void send(ChannelId channelId, Object message) {
            Output output = new Output(1024, -1);
            CHANNELS.writeChannelId(channelId, output);
            PROTOCOL.write(message, output);
            channel.writeAndFlush(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(output.toBytes())));
        }
    }

    /**
     * Assigns agents to the subscriptions whose input files are all here.
     */
    private void assignWaiting() {
        synchronized (waiting) {
            waiting.removeIf(subscription -> subscription.assignAgents(storage));
        }
    }

    /**
     * The broker's assignment message: the plugin only reads it, so the stand-in sets its fields as
     * the serializer does.
     */
    private static Object assignment(SubscriptionId subscriptionId, AgentStandIn agent, ChannelId channelId) {
        try {
            Class<?> type = Class.forName("com.torronix.enterprise.testdistribution.broker.protocol.assignment.AgentAssignedMessage");
            var constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object message = constructor.newInstance();
            Map<String, Object> values = Map.of("subscriptionId", subscriptionId, "agentId", agent.id(), "agentChannelId", channelId, "name", agent.name(),
                "hostname", InetAddress.getLoopbackAddress().getHostName(), "protocolVersion", ProtocolVersion.V2);
            for (Map.Entry<String, Object> value : values.entrySet()) {
                Field field = type.getDeclaredField(value.getKey());
                field.setAccessible(true);
                field.set(message, value.getValue());
            }
            return message;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A subscription of a build: its requirements, how many agents it wants, and the input files
     * its sessions need.
     */
    static final class Subscription {

        private final Connection connection;
        private final SubscribeMessage message;
        private final List<AgentStandIn> compatible;

        Subscription(Connection connection, SubscribeMessage message, List<AgentStandIn> compatible) {
            this.connection = connection;
            this.message = message;
            this.compatible = compatible;
        }

        SubscriptionId id() {
            return message.getSubscriptionId();
        }

        /**
         * True when all agents it wants are assigned, or none is left to wait for.
         */
        boolean assignAgents(Path storage) {
            if (!message.getInputFiles().stream().allMatch(hash -> Files.exists(storage.resolve(hash.value())))) {
                return false;
            }
            long assigned = compatible.stream().filter(agent -> agent.isAssignedTo(this)).count();
            for (AgentStandIn agent : compatible) {
                if (assigned < message.getMaxAgents() && connection.assign(this, agent)) {
                    assigned++;
                }
            }
            return assigned >= message.getMaxAgents();
        }

        void send(ChannelId channelId, Object message) {
            connection.send(channelId, message);
        }
    }
}
