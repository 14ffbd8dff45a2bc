/*
 * Checks that the ZooKeeper container bound in the nested module can be reached from a client. The
 * runner uses the module to bind the container and fills the annotated field, then the test
 * connects a Curator client to it and asserts that the client reports a started state.
 */
package welvenex.zookeeper;

import welvenex.WelvenexModule;
import welvenex.annotations.InjectContainer;
import welvenex.config.Config;
import welvenex.junit4.WelvenexRunner;

import org.apache.curator.RetryPolicy;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.imps.CuratorFrameworkState;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WelvenexRunner.class)
public class ZookeeperContainerBuilderTest {

  @InjectContainer(name = "zookeeper")
  ZookeeperContainer zookeeper;

  public static final class ContainerModule extends WelvenexModule {
    @Override
    protected void configureContainers() {
      ZookeeperContainer container = ZookeeperContainerBuilder.defaultSource().build();

      config(Config.defaultConnection());
      // The binding name must match the name on the injected field, or that field cannot be
      // filled.
      bindContainer("zookeeper", container);
    }
  }
  @Test
  public void testStart() throws InterruptedException {
    String zookeeperConnectionString = zookeeper.format("%HOST%:%EPORT%", 2181);

    // Curator retries failed operations up to 3 times, starting from a 1000 ms sleep that grows on
    // each retry.
    RetryPolicy retryPolicy = new ExponentialBackoffRetry(1000, 3);
    CuratorFramework client = CuratorFrameworkFactory.newClient(zookeeperConnectionString, retryPolicy);

    client.start();
    // This call has no timeout, so the test waits here until the connection is made.
    client.blockUntilConnected();

    Assert.assertThat(client.getState(), Matchers.is(CuratorFrameworkState.STARTED));

    client.close();
  }
}
