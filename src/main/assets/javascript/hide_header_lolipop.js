(function(){var s=document.createElement('style');s.innerHTML='#header,._52z5{display:none !important}';(document.head||document.documentElement).appendChild(s);})()
